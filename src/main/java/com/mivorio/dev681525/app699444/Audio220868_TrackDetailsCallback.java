/*
 * A DetailsCallback for one item. onDetails drops dialog 3, calls endTrackInfoLookup, sets title
 * and description from the item, and sets artist, album and year from the details when they are
 * not null. It then blanks the station, resets trackInfoScrollY to 0 and shows dialog 2.
 */
package com.mivorio.dev681525.app699444;

final class Audio220868_TrackDetailsCallback implements DetailsCallback {
   final Audio220868 audio;
   final AudioItem item;

   Audio220868_TrackDetailsCallback(Audio220868 audio, AudioItem item) {
      this.audio = audio;
      this.item = item;
   }

   @Override
   public final void onDetails(TrackDetails details) {
		this.audio.removeDialog(3);
		this.audio.endTrackInfoLookup();
		this.audio.trackInfoTitle = this.item.title;
		// With no details, artist, album and year are set to empty strings so values from an
		// earlier track do not show.
		if(details != null) {
			this.audio.trackInfoArtist = details.artist;
			this.audio.trackInfoAlbum = details.album;
			this.audio.trackInfoYear = details.year;
		} else {
			this.audio.trackInfoArtist = "";
			this.audio.trackInfoAlbum = "";
			this.audio.trackInfoYear = "";
		}

		// The station text is blank on every path here.
		this.audio.trackInfoShoutcast = "";
		this.audio.trackInfoDescription = this.item.description;
		this.audio.trackInfoScrollY = 0;
		this.audio.showingTrackInfo = true;
		// The fields are all set before showDialog runs, so it uses this track's values.
		this.audio.showDialog(2);
	}
}
