package com.mivorio.dev681525.app699444;

final class Audio220868$17 implements DetailsCallback {
   final Audio220868 audio;
   final AudioItem i;

   Audio220868$17(Audio220868 audio, AudioItem i) {
      this.audio = audio;
      this.i = i;
   }

   @Override
   public final void onDetails(TrackDetails details) {
		this.audio.removeDialog(3);
		this.audio.endTrackInfoLookup();
		this.audio.trackInfoTitle = this.i.title;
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

		this.audio.trackInfoShoutcast = "";
		this.audio.trackInfoDescription = this.i.description;
		this.audio.trackInfoScrollY = 0;
		this.audio.showingTrackInfo = true;
		// The fields are all set before showDialog runs, so it uses this track's values.
		this.audio.showDialog(2);
	}
}
