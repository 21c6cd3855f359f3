package com.mivorio.dev681525.app699444;

import android.widget.Toast;

final class Audio220839$19
    implements Runnable
{

    final Audio220839 this$0;

    Audio220839$19(Audio220839 audio220839)
    {
        this$0 = audio220839;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG; this must run on a thread with a Looper, such as the UI
        // thread.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
