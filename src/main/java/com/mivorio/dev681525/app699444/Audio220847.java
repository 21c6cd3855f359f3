/*
 * Connects AudioListActivity to screen 220847. The title, the row layout and the four track arrays
 * come from Audio220847 resources, and the playlist comes from Audio220847_PlaylistManager. The
 * track-info callbacks are the nested classes, each built for this activity and one item. Results
 * fill the six trackInfo fields and open dialog 2, with blanks where details are missing; errors
 * remove dialog 3, may save the message in lastBadHtml, and show a toast.
 */
package com.mivorio.dev681525.app699444;

import android.widget.Toast;

/**
 * The Audio220847 screen: its playlist, a tapped track played through AudioService and its
 * track info, as AudioListActivity does them; its track-info helpers are nested below.
 */
public class Audio220847 extends AudioListActivity
{
    /**
     * Six texts that getTrackInfoTexts returns in declaration order; every nested callback
     * overwrites all six, so nothing from a previous track remains.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Becomes true whenever a nested callback opens dialog 2; setShowingTrackInfo can set either
     * value.
     */
    boolean showingTrackInfo;
    /**
     * Declared volatile, so a value stored by onError on one thread is visible to getBadStatusPage
     * on another.
     */
    volatile String lastBadHtml;

    @Override
    String getScreenNumber() {
        // Matches the digits in the class name.
        return "220847";
    }

    @Override
    int getTitleRes() {
        return R.string.Audio220847_activity_title;
    }

    @Override
    int getRowLayoutRes() {
        return R.layout.audio_list_row_audio220847;
    }

    @Override
    int[] getTrackArrays() {
        // Four resource ids, in this order: files, titles, descriptions, types.
        return new int[] {R.array.Audio220847_track_files, R.array.Audio220847_track_titles, R.array.Audio220847_track_descriptions, R.array.Audio220847_track_types};
    }

    @Override
    Class<?> getPlaylistManagerClass() {
        return Audio220847_PlaylistManager.class;
    }

    @Override
    Playlist getManagerPlaylist() {
        return Audio220847_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist playlist) {
        Audio220847_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    boolean isManagerLoading() {
        return Audio220847_PlaylistManager.isLoadingOrExpanding(this);
    }

    @Override
    MetadataTask.ResultListener newStreamInfoListener(AudioItem item) {
        // Each call makes a new instance holding this activity and the given item.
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
        // Null until an error of type -1 or -3 is reported.
        return this.lastBadHtml;
    }

    @Override
    String[] getTrackInfoTexts() {
        // Returns a new array on each call, ordered like setTrackInfoTexts' parameters: title,
        // artist, album, year, station, description.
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

    static final class TrackInfoResultListener implements MetadataTask.ResultListener {
        TrackInfoResultListener(Audio220847 audio, AudioItem item) {
            this.audio = audio;
            this.item = item;
        }

        @Override
        public final void onResult(TrackInfo ti) {
            this.audio.showTrackInfo(this.item, ti);
        }

        @Override
        public final void onError(String errorMsg, int errorType) {
            // Only error types -1 and -3 store the message; all other types are ignored.
            switch (errorType) {
                case -1:
                case -3:
                    // There is no break here: control falls into default, which only breaks, so
                    // the message is stored once and nothing else happens.
                    this.audio.lastBadHtml = errorMsg;
                default:
                    break;
            }
            // Runs for all error types; for example, type -2 keeps the old lastBadHtml yet still
            // shows the toast.
            this.audio.runOnUiThread(new TrackInfoErrorRunnable(this.audio));
        }

        final Audio220847 audio;
        final AudioItem item;
    }

    /**
     * A callback for details that may be null; it fills all six texts from the details and the
     * item, then opens dialog 2.
     */
    static final class TrackDetailsCallback implements DetailsCallback {
        TrackDetailsCallback(Audio220847 audio, AudioItem item) {
            this.audio = audio;
            this.item = item;
        }

        @Override
        public final void onDetails(TrackDetails trackDetails) {
            this.audio.removeDialog(3);
            // Called right after dialog 3 is removed and before any field is changed.
            this.audio.endTrackInfoLookup();
            this.audio.trackInfoTitle = this.item.title;
            // With no details, artist, album and year are set blank. The station is always
            // cleared.
            if (trackDetails == null) {
                this.audio.trackInfoArtist = "";
                this.audio.trackInfoAlbum = "";
                this.audio.trackInfoYear = "";
            } else {
                this.audio.trackInfoArtist = trackDetails.artist;
                this.audio.trackInfoAlbum = trackDetails.album;
                this.audio.trackInfoYear = trackDetails.year;
            }
            this.audio.trackInfoShoutcast = "";
            this.audio.trackInfoDescription = this.item.description;
            // Runs after the six texts are set, ahead of showingTrackInfo and dialog 2.
            this.audio.openTrackInfoAtTop();
            this.audio.showingTrackInfo = true;
            // Dialog 3 is removed first; the fields are filled before dialog 2 is shown.
            this.audio.showDialog(2);
        }

        final Audio220847 audio;
        final AudioItem item;
    }

    /**
     * Same result as TrackDetailsCallback with null details: title and description come from the
     * item, and the other four texts are empty.
     */
    static final class FallbackTrackInfoRunnable implements Runnable {
        FallbackTrackInfoRunnable(Audio220847 audio, AudioItem item) {
            this.audio = audio;
            this.item = item;
        }

        @Override
        public final void run() {
            this.audio.removeDialog(3);
            this.audio.endTrackInfoLookup();
            this.audio.trackInfoTitle = this.item.title;
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
            this.audio.trackInfoShoutcast = "";
            this.audio.trackInfoDescription = this.item.description;
            this.audio.openTrackInfoAtTop();
            this.audio.showingTrackInfo = true;
            this.audio.showDialog(2);
        }

        final Audio220847 audio;
        final AudioItem item;
    }

    /**
     * Removes dialog 3 and shows the long failure toast; Toast needs a Looper thread, so the
     * listener posts this with runOnUiThread.
     */
    static final class TrackInfoErrorRunnable implements Runnable {
        TrackInfoErrorRunnable(Audio220847 audio) {
            this.audio = audio;
        }

        @Override
        public final void run() {
            this.audio.removeDialog(3);
            Toast.makeText(this.audio, R.string.unable_to_get_track_info,
                    Toast.LENGTH_LONG).show();
        }

        final Audio220847 audio;
    }
}
