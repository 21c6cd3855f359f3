/*
 * Shows track info built from the playlist item alone. It closes dialog 3, clears the pending
 * lookup, and takes the title and description from the item while leaving artist, album, year and
 * shoutcast empty. It then resets the scroll and shows dialog 2.
 */
package com.mivorio.dev681525.app699444;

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
    	
    	audio.trackInfoTask = null;
    	audio.pendingTrackInfoItem = null;
    	
    	audio.trackInfoTitle = item.title;
    	audio.trackInfoArtist = "";
    	audio.trackInfoAlbum = "";
    	audio.trackInfoYear = "";
    	audio.trackInfoShoutcast = "";
    	audio.trackInfoDescription = item.description;
    	
    	audio.trackInfoScrollY = 0;
    	
    	audio.showingTrackInfo = true;
    	audio.showDialog(2);
    }
}
