package com.mivorio.dev681525.app699444;

import android.widget.Toast;

final class Audio220868$19 implements Runnable {
   final Audio220868 audio;

   Audio220868$19(Audio220868 audio) {
      this.audio = audio;
   }

   @Override
   public final void run() {
		this.audio.removeDialog(3);
		// A duration of 1 is Toast.LENGTH_LONG.
		Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1).show();
	}
}
