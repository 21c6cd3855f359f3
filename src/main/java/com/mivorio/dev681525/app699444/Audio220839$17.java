package com.mivorio.dev681525.app699444;

final class Audio220839$17
    implements DetailsCallback
{

    final Audio220839 this$0;
    final AudioItem val$item;

    Audio220839$17(Audio220839 audio220839, AudioItem item)
    {
        this$0 = audio220839;
        val$item = item;
    }

    @Override
    public final void onDetails(TrackDetails trackdetails)
    {
        this$0.removeDialog(3);
        this$0.infoTask = null;
        this$0.pendingInfoItem = null;
        this$0.trackInfoTitle = val$item.title;
        // Null details blank artist, album and year so values from an earlier track never carry
        // over; title and description always come from the item.
        if(trackdetails != null)
        {
            this$0.trackInfoArtist = trackdetails.artist;
            this$0.trackInfoAlbum = trackdetails.album;
            this$0.trackInfoYear = trackdetails.year;
        } else
        {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        this$0.trackInfoScrollY = 0;
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
