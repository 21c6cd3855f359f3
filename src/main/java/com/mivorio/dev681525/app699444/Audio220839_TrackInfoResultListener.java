/*
 * A MetadataTask.ResultListener for one item. onResult passes the TrackInfo to the activity's
 * showTrackInfo; onError may keep the message in lastBadHtml, then posts
 * Audio220839_TrackInfoErrorRunnable through runOnUiThread.
 */
package com.mivorio.dev681525.app699444;

final class Audio220839_TrackInfoResultListener
    implements MetadataTask.ResultListener
{

    final Audio220839 audio;
    final AudioItem item;

    Audio220839_TrackInfoResultListener(Audio220839 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only codes -3 and -1 keep the message, as lastBadHtml; all other codes are dropped.
        switch(i)
        {
        case -3:
        case -1:
            audio.lastBadHtml = s;
            break;

        default:
            break;
        }
        // This runs for every code; for example, code -2 leaves lastBadHtml unchanged but still
        // shows the toast.
        audio.runOnUiThread(new Audio220839_TrackInfoErrorRunnable(audio));
    }

    @Override
    public final void onResult(TrackInfo trackinfo)
    {
        audio.showTrackInfo(item, trackinfo);
    }
}
