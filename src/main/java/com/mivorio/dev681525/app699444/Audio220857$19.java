package com.mivorio.dev681525.app699444;

import android.widget.Toast;

final class Audio220857$19
	implements Runnable {

	final Audio220857 this$0;
	
	Audio220857$19(Audio220857 audio) {
		super();
		this$0 = audio;
	}

	@Override
	public final void run() {
		// Closes dialog 3 and tells the user the track info couldn't be read.
		this$0.removeDialog(3);
		Toast.makeText(this$0, 
					   R.string.unable_to_get_track_info,							 
					   1).show();
	}
}
