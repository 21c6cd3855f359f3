package com.mivorio.dev681525.app699444;

/**
 * Shows dialog 2 for an item without fetched details: only its title and description, with the
 * other fields blanked.
 */
final class FallbackTrackInfoRunnable implements Runnable {
	final Audio220880 audio;
	final AudioItem item;
	
	FallbackTrackInfoRunnable(Audio220880 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
    @Override
    public final void run() {
    	audio.removeDialog(3);
    	
    	Audio220880.access$5100(audio);
    	
    	Audio220880.access$5300(audio);
    	
    	audio.trackInfoTitle = item.title;
    	audio.trackInfoArtist = "";
    	audio.trackInfoAlbum = "";
    	audio.trackInfoYear = "";
    	audio.trackInfoShoutcast = "";
    	audio.trackInfoDescription = item.description;
    	
    	Audio220880.access$4900(audio);
    	
    	audio.showingTrackInfo = true;
    	audio.showDialog(2);
    }
}
