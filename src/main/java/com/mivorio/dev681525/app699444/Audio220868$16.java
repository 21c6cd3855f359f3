package com.mivorio.dev681525.app699444;

final class Audio220868$16 implements MetadataTask.ResultListener {
   final Audio220868 audio;
   final AudioItem i;

   Audio220868$16(Audio220868 audio, AudioItem i) {
      this.audio = audio;
      this.i = i;
   }

   @Override
   public final void onResult(TrackInfo info) {
		this.audio.showTrackInfo(this.i, info);
	}

   @Override
   public final void onError(String html, int code) {
		switch(code) {
		// Codes -3 and -1 both keep the html in lastBadHtml. Any other code is ignored.
		case -3:
		case -1:
			this.audio.lastBadHtml = html;
		default:
		}
		this.audio.runOnUiThread(new Audio220868$19(this.audio));
   }
}
