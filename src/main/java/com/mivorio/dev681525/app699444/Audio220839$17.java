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
        Audio220839.access$5100(this$0);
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
        Audio220839.access$4900(this$0);
        this$0.showingTrackInfo = true;
        Audio220839.access$5300(this$0);
        this$0.showDialog(2);
    }
}
