/*
 * Gives AudioListActivity what screen 220857 needs: its title, row layout and four track arrays as
 * resource ids, and playlist access through the static methods of Audio220857_PlaylistManager. It
 * also has factories that pair the nested callbacks with this activity and one item. A result or a
 * fallback fills all six trackInfo fields, calls endTrackInfoLookup and openTrackInfoAtTop, and
 * opens dialog 2. An error may record its message in lastBadHtml, which getBadStatusPage returns,
 * and then shows a toast after removing dialog 3.
 */
package com.mivorio.dev681525.app699444;

import android.widget.Toast;

/**
 * The Audio220857 screen: its playlist, a tapped track played through AudioService and its
 * track info, as AudioListActivity does them; its track-info helpers are nested below.
 */
public class Audio220857 extends AudioListActivity
{
    /**
     * Dialog 2's texts; the nested callbacks fill all six, using empty strings rather than null
     * for missing details.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Goes to true each time a nested callback opens dialog 2.
     */
    boolean showingTrackInfo;
    /**
     * Declared volatile, so a write on one thread is seen by a read on another.
     */
    volatile String lastBadHtml;

    @Override
    String getScreenNumber() {
        // The digits of the class name.
        return "220857";
    }

    @Override
    int getTitleRes() {
        return R.string.Audio220857_activity_title;
    }

    @Override
    int getRowLayoutRes() {
        return R.layout.audio_list_row_audio220857;
    }

    @Override
    int[] getTrackArrays() {
        // Returned in this order: files, titles, descriptions, types.
        return new int[] {R.array.Audio220857_track_files, R.array.Audio220857_track_titles, R.array.Audio220857_track_descriptions, R.array.Audio220857_track_types};
    }

    @Override
    Class<?> getPlaylistManagerClass() {
        return Audio220857_PlaylistManager.class;
    }

    @Override
    Playlist getManagerPlaylist() {
        return Audio220857_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist playlist) {
        Audio220857_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    boolean isManagerLoading() {
        return Audio220857_PlaylistManager.isLoadingOrExpanding(this);
    }

    @Override
    MetadataTask.ResultListener newStreamInfoListener(AudioItem item) {
        // Each factory returns a fresh object tied to this activity and the item, so the results
        // for one track never carry another track's title.
        return new TrackInfoResultListener(this, item);
    }

    @Override
    DetailsCallback newDetailsCallback(AudioItem item) {
        return new TrackDetailsCallback(this, item);
    }

    @Override
    Runnable newAssetFallback(AudioItem item) {
        return new FallbackTrackInfoRunnable(this, item);
    }

    @Override
    String getBadStatusPage() {
        // Null unless onError has seen code -3 or -1.
        return this.lastBadHtml;
    }

    @Override
    String[] getTrackInfoTexts() {
        // A fresh array in setTrackInfoTexts' parameter order; for example, element 5 is
        // trackInfoDescription.
        return new String[] {this.trackInfoTitle, this.trackInfoArtist, this.trackInfoAlbum, this.trackInfoYear, this.trackInfoShoutcast, this.trackInfoDescription};
    }

    @Override
    void setTrackInfoTexts(String title, String artist, String album, String year, String station, String description) {
        this.trackInfoTitle = title;
        this.trackInfoArtist = artist;
        this.trackInfoAlbum = album;
        this.trackInfoYear = year;
        this.trackInfoShoutcast = station;
        this.trackInfoDescription = description;
    }

    @Override
    void setShowingTrackInfo(boolean showing) {
        this.showingTrackInfo = showing;
    }

    /**
     * Forwards the results for one item; every error ends in TrackInfoErrorRunnable.
     */
    static final class TrackInfoResultListener implements MetadataTask.ResultListener {

        final Audio220857 audio;
        final AudioItem item;

        TrackInfoResultListener(Audio220857 audio, AudioItem item) {
            this.audio = audio;
            this.item = item;
        }

        @Override
        public final void onResult(TrackInfo trackinfo) {
            audio.showTrackInfo(item, trackinfo);
        }

        @Override
        public final void onError(String s, int i) {
            // Only codes -3 and -1 keep the message; -2 and any other code are ignored.
            switch (i) {
                case -3:
                case -1:
                    audio.lastBadHtml = s;
                    break;
                case -2:
                    // With no default, codes other than -3, -1 and -2 also leave the switch
                    // without any change.
                    break;
            }
            // Posted for every code, so the toast shows even when the message is dropped.
            audio.runOnUiThread(new TrackInfoErrorRunnable(audio));
        }
    }

    /**
     * Builds dialog 2's texts from details that may be null, plus the item.
     */
    static final class TrackDetailsCallback
        implements DetailsCallback {

        final Audio220857 audio;
        final AudioItem item;

        TrackDetailsCallback(Audio220857 audio, AudioItem item) {
            this.audio = audio;
            this.item = item;
        }

        @Override
        public final void onDetails(TrackDetails trackdetails) {
            // Closes dialog 3 and ends the lookup before filling in the fields.
            audio.removeDialog(3);
            audio.endTrackInfoLookup();
            audio.trackInfoTitle = item.title;
            // With no details, artist, album and year are blanked so values from a previous track
            // don't show. The station is always blank.
            if (trackdetails != null) {
                audio.trackInfoArtist = trackdetails.artist;
                audio.trackInfoAlbum = trackdetails.album;
                audio.trackInfoYear = trackdetails.year;
            } else {
                audio.trackInfoArtist = "";
                audio.trackInfoAlbum = "";
                audio.trackInfoYear = "";
            }
            audio.trackInfoShoutcast = "";
            audio.trackInfoDescription = item.description;
            audio.openTrackInfoAtTop();
            // Set after openTrackInfoAtTop and before dialog 2 opens.
            audio.showingTrackInfo = true;
            audio.showDialog(2);
        }
    }

    /**
     * Matches TrackDetailsCallback when it receives null details.
     */
    static final class FallbackTrackInfoRunnable
        implements Runnable {

        final Audio220857 audio;
        final AudioItem item;

        FallbackTrackInfoRunnable(Audio220857 audio, AudioItem item) {
            this.audio = audio;
            this.item = item;
        }

        @Override
        public final void run() {
            // Shows the item with empty track fields.
            audio.removeDialog(3);
            audio.endTrackInfoLookup();
            audio.trackInfoTitle = item.title;
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
            audio.trackInfoShoutcast = "";
            audio.trackInfoDescription = item.description;
            audio.openTrackInfoAtTop();
            audio.showingTrackInfo = true;
            audio.showDialog(2);
        }
    }

    /**
     * Posted by TrackInfoResultListener through runOnUiThread, since Toast needs a Looper thread.
     */
    static final class TrackInfoErrorRunnable
        implements Runnable {

        final Audio220857 audio;

        TrackInfoErrorRunnable(Audio220857 audio) {
            this.audio = audio;
        }

        @Override
        public final void run() {
            // Closes dialog 3 and tells the user the track info couldn't be read.
            audio.removeDialog(3);
            Toast.makeText(audio,
                           R.string.unable_to_get_track_info,
                           Toast.LENGTH_LONG).show();
        }
    }
}
