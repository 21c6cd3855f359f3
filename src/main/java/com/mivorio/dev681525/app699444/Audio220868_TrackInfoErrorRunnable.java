/*
 * A Runnable that removes dialog 3 and then shows the long unable_to_get_track_info toast; it must
 * run on a Looper thread.
 */
package com.mivorio.dev681525.app699444;

import android.widget.Toast;

final class Audio220868_TrackInfoErrorRunnable implements Runnable {
   final Audio220868 audio;

   Audio220868_TrackInfoErrorRunnable(Audio220868 audio) {
      this.audio = audio;
   }

   @Override
   public final void run() {
		this.audio.removeDialog(3);
		Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
