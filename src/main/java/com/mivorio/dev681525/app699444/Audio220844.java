/*
 * Supplies AudioListActivity's hooks for screen 220844: resource ids for the title, the row layout
 * and four track arrays, and the current playlist through Audio220844_PlaylistManager. It also has
 * factories that bind the nested callbacks to this activity and one item. The nested callbacks
 * write the trackInfo fields directly and then call showDialog(2); on failure, they drop dialog 3
 * and show a toast instead. lastBadHtml is written by TrackInfoResultListener.onError and read
 * through getBadStatusPage, and getTrackInfoTexts and setTrackInfoTexts handle the six texts in
 * one fixed order.
 */
package com.mivorio.dev681525.app699444;

import android.widget.Toast;

/**
 * The Audio220844 screen: its playlist, a tapped track played through AudioService and its
 * track info, as AudioListActivity does them; its track-info helpers are nested below.
 */
public class Audio220844 extends AudioListActivity
{
    /**
     * Texts for dialog 2, written by the nested callbacks or by setTrackInfoTexts; the callbacks
     * store empty strings, not null, for missing parts.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Set to true right before dialog 2 is shown; setShowingTrackInfo also writes it.
     */
    boolean showingTrackInfo;
    /**
     * Declared volatile, so a write made on one thread is seen by a later read on any other
     * thread.
     */
    volatile String lastBadHtml;

    @Override
    String getScreenNumber() {
        // Same digits as the class name.
        return "220844";
    }

    @Override
    int getTitleRes() {
        return R.string.Audio220844_activity_title;
    }

    @Override
    int getRowLayoutRes() {
        return R.layout.audio_list_row_audio220844;
    }

    @Override
    int[] getTrackArrays() {
        // Index 0 holds the files array, 1 the titles, 2 the descriptions and 3 the types.
        return new int[] {R.array.Audio220844_track_files, R.array.Audio220844_track_titles, R.array.Audio220844_track_descriptions, R.array.Audio220844_track_types};
    }

    @Override
    Class<?> getPlaylistManagerClass() {
        return Audio220844_PlaylistManager.class;
    }

    @Override
    Playlist getManagerPlaylist() {
        return Audio220844_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist playlist) {
        Audio220844_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    boolean isManagerLoading() {
        return Audio220844_PlaylistManager.isLoadingOrExpanding(this);
    }

    @Override
    MetadataTask.ResultListener newStreamInfoListener(AudioItem item) {
        // Each factory below binds this activity and the given item, so a late result writes to
        // this screen and uses that item's title and description.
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
        // Stays null until onError receives code -3 or -1.
        return this.lastBadHtml;
    }

    @Override
    String[] getTrackInfoTexts() {
        // Same order as setTrackInfoTexts' parameters, so index 4 is trackInfoShoutcast, the
        // station.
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
     * Passes the metadata result for this item on to the activity.
     */
    static final class TrackInfoResultListener implements MetadataTask.ResultListener {
        final Audio220844 audio;
        final AudioItem item;

        TrackInfoResultListener(Audio220844 audio, AudioItem item) {
            this.audio = audio;
            this.item = item;
        }

        @Override
        public final void onResult(TrackInfo trackInfo) {
            // Passes the item captured at construction, not any later selection.
            audio.showTrackInfo(item, trackInfo);
        }

        @Override
        public final void onError(String message, int reason) {
            switch (reason) {
                // Only these two reasons keep the message in lastBadHtml. Every other reason is
                // ignored.
                case -3:
                case -1:
                    audio.lastBadHtml = message;
                    break;
                default:
                    break;
            }
            // Posted for every reason, so a reason such as -2 still shows the toast while leaving
            // lastBadHtml unchanged.
            audio.runOnUiThread(new TrackInfoErrorRunnable(audio));
        }
    }

    /**
     * Handles details that may be null and builds dialog 2 from them plus the item.
     */
    static final class TrackDetailsCallback implements DetailsCallback {
        final Audio220844 audio;
        final AudioItem item;

        TrackDetailsCallback(Audio220844 audio, AudioItem item) {
            this.audio = audio;
            this.item = item;
        }

        @Override
        public final void onDetails(TrackDetails details) {
            // Dialog 3 is removed before the track info is rebuilt and dialog 2 is shown.
            audio.removeDialog(3);

            // Runs before the fields are filled, whether or not details arrived.
            audio.endTrackInfoLookup();

            audio.trackInfoTitle = item.title;
            // Without details, the fields are set to empty strings rather than null.
            if (details != null) {
                audio.trackInfoArtist = details.artist;
                audio.trackInfoAlbum = details.album;
                audio.trackInfoYear = details.year;
            } else {
                audio.trackInfoArtist = "";
                audio.trackInfoAlbum = "";
                audio.trackInfoYear = "";
            }
            // Always empty here. The title and description come from the item, not the details.
            audio.trackInfoShoutcast = "";
            audio.trackInfoDescription = item.description;
            // Runs after all six texts are set and before dialog 2 opens.
            audio.openTrackInfoAtTop();
            audio.showingTrackInfo = true;
            audio.showDialog(2);
        }
    }

    /**
     * Produces exactly what TrackDetailsCallback.onDetails(null) does.
     */
    static final class FallbackTrackInfoRunnable implements Runnable {
        final Audio220844 audio;
        final AudioItem item;

        FallbackTrackInfoRunnable(Audio220844 audio, AudioItem item) {
            this.audio = audio;
            this.item = item;
        }

        @Override
        public final void run() {
            // Dialog 3 is removed and dialog 2 is shown with only the item's title and description.
            audio.removeDialog(3);

            audio.endTrackInfoLookup();

            audio.trackInfoTitle = item.title;
            // No details are available on this path, so the remaining fields are blanked.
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
     * Its toast needs a Looper thread, which is why TrackInfoResultListener posts it with
     * runOnUiThread.
     */
    static final class TrackInfoErrorRunnable implements Runnable {
        final Audio220844 audio;

        TrackInfoErrorRunnable(Audio220844 audio) {
            this.audio = audio;
        }

        @Override
        public final void run() {
            // Dialog 3 is removed before the long error toast is shown.
            audio.removeDialog(3);
            Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
}
