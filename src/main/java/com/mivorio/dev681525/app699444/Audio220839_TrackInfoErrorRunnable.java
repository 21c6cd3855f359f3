/*
 * A Runnable for a failed track-info lookup: it removes dialog 3, then shows a long toast with the
 * unable_to_get_track_info string over the activity.
 */
package com.mivorio.dev681525.app699444;

import android.widget.Toast;

final class Audio220839_TrackInfoErrorRunnable
    implements Runnable
{

    final Audio220839 audio;

    Audio220839_TrackInfoErrorRunnable(Audio220839 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        // This must run on a thread with a Looper, such as the UI thread.
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
