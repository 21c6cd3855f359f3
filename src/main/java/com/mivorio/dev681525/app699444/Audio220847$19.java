package com.mivorio.dev681525.app699444;

import android.widget.Toast;

final class Audio220847$19 implements java.lang.Runnable {
	Audio220847$19(Audio220847 audio) {
		super();
		this.audio = audio;
	}

	@Override
	public final void run() {
		this.audio.removeDialog(3);
		Toast.makeText(this.audio, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}

	final com.mivorio.dev681525.app699444.Audio220847 audio;
}
