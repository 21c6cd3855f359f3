/*
 * Passes a metadata task's outcome to the screen. A result opens the track info dialog for the
 * item, and an error posts TrackInfoErrorRunnable to the UI thread.
 */
package com.mivorio.dev681525.app699444;

final class TrackInfoResultListener implements MetadataTask.ResultListener {
	final Audio220880 audio;
	final AudioItem item;
	
	TrackInfoResultListener(Audio220880 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	@Override
    public final void onResult(TrackInfo value) {
		audio.showTrackInfoDialog(item, value);
    }
	@Override
    public final void onError(String error, int position) {
		// For positions -3 and -1 the error text is kept in lastBadHtml first. Every other
		// position only leads to the toast.
		switch (position) {
			case -3:
			case -1: {
				audio.lastBadHtml = error;
        		break;
			}
		}
		audio.runOnUiThread(new TrackInfoErrorRunnable(audio));
	}
}
