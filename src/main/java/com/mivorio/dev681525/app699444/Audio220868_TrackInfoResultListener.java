/*
 * A ResultListener for one item: onResult hands the info to showTrackInfo, and onError may keep
 * the html, then posts Audio220868_TrackInfoErrorRunnable through runOnUiThread.
 */
package com.mivorio.dev681525.app699444;

final class Audio220868_TrackInfoResultListener implements MetadataTask.ResultListener {
   final Audio220868 audio;
   final AudioItem item;

   Audio220868_TrackInfoResultListener(Audio220868 audio, AudioItem item) {
      this.audio = audio;
      this.item = item;
   }

   @Override
   public final void onResult(TrackInfo info) {
		this.audio.showTrackInfo(this.item, info);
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
		// Reached for every code, so the toast shows even when the html is dropped.
		this.audio.runOnUiThread(new Audio220868_TrackInfoErrorRunnable(this.audio));
   }
}
