package com.mivorio.dev681525.app699444;

/**
 * The Audio220844 screen: its playlist, a tapped track played through AudioService and its
 * track info, as AudioListActivity does them, under the names its track-info helpers use.
 */
public class Audio220844 extends AudioListActivity
{
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    boolean showingTrackInfo;
    volatile String lastBadHtml;

    static void showTrackInfo(Audio220844 activity, AudioItem item, TrackInfo info) {
        activity.showTrackInfo(item, info);
    }

    /** Ends the pending lookup. */
    static void clearTrackInfo(Audio220844 activity) {
        activity.endTrackInfoLookup();
    }

    /** The info dialog opens at its top. */
    static void applyTrackInfo(Audio220844 activity) {
        activity.openTrackInfoAtTop();
    }

    @Override
    String getScreenNumber() {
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
        return new Audio220844$16(this, item);
    }

    @Override
    DetailsCallback newDetailsCallback(AudioItem item) {
        return new Audio220844$17(this, item);
    }

    @Override
    Runnable newAssetFallback(AudioItem item) {
        return new Audio220844$18(this, item);
    }

    @Override
    String getBadStatusPage() {
        return this.lastBadHtml;
    }

    @Override
    String[] getTrackInfoTexts() {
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
}
