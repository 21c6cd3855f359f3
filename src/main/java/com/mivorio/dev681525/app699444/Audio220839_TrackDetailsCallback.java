/*
 * A DetailsCallback bound to one activity and item. onDetails drops dialog 3, clears infoTask and
 * pendingInfoItem, copies artist, album and year from the details when they are present, and takes
 * title and description from the item. It resets trackInfoScrollY to 0 and shows dialog 2 only
 * after every field is set.
 */
package com.mivorio.dev681525.app699444;

final class Audio220839_TrackDetailsCallback
    implements DetailsCallback
{

    final Audio220839 audio;
    final AudioItem item;

    Audio220839_TrackDetailsCallback(Audio220839 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onDetails(TrackDetails trackdetails)
    {
        audio.removeDialog(3);
        // Both lookup fields are set to null before the display is built, whatever the details
        // hold.
        audio.infoTask = null;
        audio.pendingInfoItem = null;
        audio.trackInfoTitle = item.title;
        // Null details blank artist, album and year so values from an earlier track never carry
        // over; title and description always come from the item.
        if(trackdetails != null)
        {
            audio.trackInfoArtist = trackdetails.artist;
            audio.trackInfoAlbum = trackdetails.album;
            audio.trackInfoYear = trackdetails.year;
        } else
        {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.description;
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
