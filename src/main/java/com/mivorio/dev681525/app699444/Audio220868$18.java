package com.mivorio.dev681525.app699444;

final class Audio220868$18 implements Runnable {
   final Audio220868 audio;
   final AudioItem i;

   Audio220868$18(Audio220868 audio, AudioItem i) {
      this.audio = audio;
      this.i = i;
   }

   @Override
   public final void run() {
		this.audio.removeDialog(3);
		this.audio.endTrackInfoLookup();
		this.audio.trackInfoTitle = this.i.title;
		// With no details, artist, album and year are always empty here.
		this.audio.trackInfoArtist = "";
		this.audio.trackInfoAlbum = "";
		this.audio.trackInfoYear = "";
		this.audio.trackInfoShoutcast = "";
		this.audio.trackInfoDescription = this.i.description;
		this.audio.trackInfoScrollY = 0;
		this.audio.showingTrackInfo = true;
		this.audio.showDialog(2);
   }
}
