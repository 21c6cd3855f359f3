package com.mivorio.dev681525.app699444;

/**
 * The Audio220847 screen: its playlist, a tapped track played through AudioService and its
 * track info, as AudioListActivity does them, under the names its track-info helpers use.
 */
public class Audio220847 extends AudioListActivity
{
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoYear;
    String infoComment;
    String infoPath;
    boolean infoDialogRequested;
    volatile String trackInfoError;

    @Override
    String getScreenNumber() {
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
        return new Audio220847$16(this, item);
    }

    @Override
    DetailsCallback newDetailsCallback(AudioItem item) {
        return new Audio220847$17(this, item);
    }

    @Override
    Runnable newAssetFallback(AudioItem item) {
        return new Audio220847$18(this, item);
    }

    @Override
    String getBadStatusPage() {
        return this.trackInfoError;
    }

    @Override
    String[] getTrackInfoTexts() {
        return new String[] {this.infoTitle, this.infoArtist, this.infoAlbum, this.infoYear, this.infoComment, this.infoPath};
    }

    @Override
    void setTrackInfoTexts(String title, String artist, String album, String year, String station, String description) {
        this.infoTitle = title;
        this.infoArtist = artist;
        this.infoAlbum = album;
        this.infoYear = year;
        this.infoComment = station;
        this.infoPath = description;
    }

    @Override
    void setShowingTrackInfo(boolean showing) {
        this.infoDialogRequested = showing;
    }
}
