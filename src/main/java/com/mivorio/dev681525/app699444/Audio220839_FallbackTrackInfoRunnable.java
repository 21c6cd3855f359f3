/*
 * A Runnable that shows dialog 2 with only the item's text. It drops dialog 3, clears infoTask and
 * pendingInfoItem, and puts the item's title and description in the track-info fields. It then
 * blanks the other fields, resets the scroll to 0 and marks the info as showing before calling
 * showDialog(2).
 */
package com.mivorio.dev681525.app699444;

final class Audio220839_FallbackTrackInfoRunnable
    implements Runnable
{

    final Audio220839 audio;
    final AudioItem item;

    Audio220839_FallbackTrackInfoRunnable(Audio220839 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        // Same display as null details in Audio220839_TrackDetailsCallback.
        audio.removeDialog(3);
        audio.infoTask = null;
        audio.pendingInfoItem = null;
        audio.trackInfoTitle = item.title;
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.description;
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
