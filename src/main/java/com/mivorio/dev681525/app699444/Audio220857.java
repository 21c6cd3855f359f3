package com.mivorio.dev681525.app699444;

/**
 * The Audio220857 screen: its playlist, a tapped track played through AudioService and its
 * track info, as AudioListActivity does them, under the names its track-info helpers use.
 */
public class Audio220857 extends AudioListActivity
{
    String itemName;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String itemPath;
    boolean infoLoaded;
    volatile String errorMessage;

    void processTrackInfo(AudioItem item, TrackInfo info) {
        this.showTrackInfo(item, info);
    }

    /** Ends the pending lookup. */
    void releaseMediaMetadataRetriever() {
        this.endTrackInfoLookup();
    }

    /** The info dialog opens at its top. */
    void refreshInfo() {
        this.openTrackInfoAtTop();
    }

    @Override
    String getScreenNumber() {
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
        return Audio220857_PlaylistManager.isLoading(this);
    }

    @Override
    MetadataTask.ResultListener newStreamInfoListener(AudioItem item) {
        return new Audio220857$16(this, item);
    }

    @Override
    DetailsCallback newDetailsCallback(AudioItem item) {
        return new Audio220857$17(this, item);
    }

    @Override
    Runnable newAssetFallback(AudioItem item) {
        return new Audio220857$18(this, item);
    }

    @Override
    String getBadStatusPage() {
        return this.errorMessage;
    }

    @Override
    String[] getTrackInfoTexts() {
        return new String[] {this.itemName, this.trackArtist, this.trackAlbum, this.trackGenre, this.trackComment, this.itemPath};
    }

    @Override
    void setTrackInfoTexts(String title, String artist, String album, String year, String station, String description) {
        this.itemName = title;
        this.trackArtist = artist;
        this.trackAlbum = album;
        this.trackGenre = year;
        this.trackComment = station;
        this.itemPath = description;
    }

    @Override
    void setShowingTrackInfo(boolean showing) {
        this.infoLoaded = showing;
    }
}
