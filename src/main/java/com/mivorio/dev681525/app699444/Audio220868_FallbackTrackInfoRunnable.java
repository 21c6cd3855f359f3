/*
 * A Runnable that shows dialog 2 with only the item's text. After dropping dialog 3 and calling
 * endTrackInfoLookup, it copies title and description from the item, blanks the other four texts,
 * resets trackInfoScrollY to 0, and sets showingTrackInfo before calling showDialog(2).
 */
package com.mivorio.dev681525.app699444;

final class Audio220868_FallbackTrackInfoRunnable implements Runnable {
   final Audio220868 audio;
   final AudioItem item;

   Audio220868_FallbackTrackInfoRunnable(Audio220868 audio, AudioItem item) {
      this.audio = audio;
      this.item = item;
   }

   @Override
   public final void run() {
		this.audio.removeDialog(3);
		this.audio.endTrackInfoLookup();
		this.audio.trackInfoTitle = this.item.title;
		// With no details, artist, album and year are always empty here.
		this.audio.trackInfoArtist = "";
		this.audio.trackInfoAlbum = "";
		this.audio.trackInfoYear = "";
		this.audio.trackInfoShoutcast = "";
		this.audio.trackInfoDescription = this.item.description;
		this.audio.trackInfoScrollY = 0;
		this.audio.showingTrackInfo = true;
		this.audio.showDialog(2);
   }
}
