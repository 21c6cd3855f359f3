package com.mivorio.dev681525.app699444;

final class Audio220839$16
    implements MetadataTask.ResultListener
{

    final Audio220839 this$0;
    final AudioItem val$item;

    Audio220839$16(Audio220839 audio220839, AudioItem item)
    {
        this$0 = audio220839;
        val$item = item;
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only codes -3 and -1 keep the message, as lastBadHtml; all other codes are dropped.
        switch(i)
        {
        case -3:
        case -1:
            this$0.lastBadHtml = s;
            break;

        default:
            break;
        }
        this$0.runOnUiThread(new Audio220839$19(this$0));
    }

    @Override
    public final void onResult(TrackInfo trackinfo)
    {
        this$0.showTrackInfo(val$item, trackinfo);
    }
}
