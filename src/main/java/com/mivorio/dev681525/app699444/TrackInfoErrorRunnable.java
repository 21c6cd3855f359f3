/*
 * Runs on the UI thread: it closes dialog 3 and shows the unable_to_get_track_info string as a
 * long toast.
 */
package com.mivorio.dev681525.app699444;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	final Audio220880 audio;
	
	TrackInfoErrorRunnable(Audio220880 audio) {
		this.audio = audio;
	}
	
    @Override
    public final void run() {
    	audio.removeDialog(3);
    	Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
