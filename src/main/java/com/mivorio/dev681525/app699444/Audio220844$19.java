package com.mivorio.dev681525.app699444;

import android.widget.Toast;

final class Audio220844$19 implements Runnable {
	final Audio220844 activity;

	Audio220844$19( Audio220844 audioActivity )
	{ activity = audioActivity; }

	@Override
	public final void run()
	{
		// Dialog 3 is removed before the long error toast is shown.
		activity.removeDialog( 3 );
		Toast.makeText( activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
	}
}
