/*
 * Fills the screen's track info fields from fetched details and opens dialog 2 after closing
 * dialog 3. Title and description always come from the item. A null details object leaves artist,
 * album and year empty.
 */
package com.mivorio.dev681525.app699444;

final class TrackDetailsCallback implements DetailsCallback {
	final Audio220880 audio;
	final AudioItem item;
	
	TrackDetailsCallback(Audio220880 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
    @Override
    public final void onDetails(TrackDetails details) {
    	audio.removeDialog(3);
    	
    	// Clearing both fields marks the lookup as finished before the dialog opens.
    	audio.trackInfoTask = null;
    	audio.pendingTrackInfoItem = null;
    	
    	audio.trackInfoTitle = item.title;
    	if (details != null) {
        	audio.trackInfoArtist = details.artist;
        	audio.trackInfoAlbum = details.album;
        	audio.trackInfoYear = details.year;
    	} else {
        	audio.trackInfoArtist = "";
        	audio.trackInfoAlbum = "";
        	audio.trackInfoYear = "";
    	}
    	audio.trackInfoShoutcast ="";
    	audio.trackInfoDescription = item.description;
    	audio.trackInfoScrollY = 0;
    	audio.showingTrackInfo = true;
    	
    	audio.showDialog(2);
    }
}
