/*
 * Runs one playlist screen for several numbered subclasses. onCreate either builds the list
 * straight from the track arrays or asks the screen's manager service to load its JSON file; the
 * manager answers by broadcast to the receiver registered in onStart, and a not-loaded answer
 * starts an expand-and-save request whose result arrives the same way and replaces the shown list.
 * A tap hands the playlist to the AudioService bound in onStart and starts playback by intent. A
 * long press stores the item and shows dialog 3, whose onPrepareDialog starts the lookup task; the
 * subclass's listeners then fill the shared track-info texts, and showTrackInfo or the subclass
 * opens dialog 2, which onPrepareDialog fills from those texts.
 */
package com.mivorio.dev681525.app699444;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;

/**
 * The audio screens without a transport bar (Audio220844, Audio220847, Audio220857): each lists
 * its playlist, built from its four track arrays or, when an entry must be expanded, loaded,
 * expanded and saved through its own playlist manager; a tap plays a track through AudioService,
 * and a long press offers its track info (dialog 3 while it is looked up, dialog 2 with the
 * result). A screen names its number, resources and manager, and keeps the track-info fields
 * that its helpers fill.
 */
public abstract class AudioListActivity
extends MivorioActivity
implements TrackListAdapter.TrackSelectListener, TrackListAdapter.TrackContextMenuListener
{
    /**
     * Static, so one helper serves every instance of every subclass; it is used only for
     * isParentReachable.
     */
    private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();
    /**
     * Created with the activity on the main thread, so runnables posted from lookup callbacks run
     * there.
     */
    final Handler handler = new Handler();
    private Playlist playlist;
    private RecyclerView recyclerView;
    private AudioService audioService;
    /**
     * Set from bindService's result in onStart and again on connection; onStop unbinds only while
     * it is true.
     */
    private boolean serviceBound;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private View trackInfoView;
    private TrackInfoTask trackInfoTask;
    /**
     * Set when the track-info menu item is chosen and read when dialog 3 is prepared to start its
     * lookup.
     */
    private AudioItem pendingTrackInfoItem;
    /**
     * Applied as the info view's scroll offset each time dialog 2 is prepared; openTrackInfoAtTop
     * resets it to 0.
     */
    int trackInfoScrollY;

    /** The number in the screen's manager strings, file names and resources, as "220844". */
    abstract String getScreenNumber();

    abstract int getTitleRes();

    abstract int getRowLayoutRes();

    /** The files, titles, descriptions and track types arrays. */
    abstract int[] getTrackArrays();

    abstract Class<?> getPlaylistManagerClass();

    abstract Playlist getManagerPlaylist();

    abstract void setManagerPlaylist(Playlist playlist);

    abstract boolean isManagerLoading();

    abstract MetadataTask.ResultListener newStreamInfoListener(AudioItem item);

    abstract DetailsCallback newDetailsCallback(AudioItem item);

    /** Shows what an asset that can't be opened holds itself. */
    abstract Runnable newAssetFallback(AudioItem item);

    /** The stream whose status page failed; it is not asked again. */
    abstract String getBadStatusPage();

    /** The track-info texts: title, artist, album, year, station and description. */
    abstract String[] getTrackInfoTexts();

    abstract void setTrackInfoTexts(String title, String artist, String album, String year, String station, String description);

    abstract void setShowingTrackInfo(boolean showing);

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Assumes the binder is a ServiceBinder whose service reference yields the
            // AudioService.
            AudioListActivity.this.audioService = (AudioService)((ServiceBinder)iBinder).service.get();
            AudioListActivity.this.serviceBound = true;
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // Only the flag is cleared, so the next onStart binds again.
            AudioListActivity.this.serviceBound = false;
        }
    };

    /**
     * A loaded or expanded list replaces the shown one; a list that can't be loaded is expanded
     * from the track arrays and saved.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions are built with managerString for this screen; PLAYLIST_LOADED and
            // PLAYLIST_EXPANDED both fall to the else branch.
            if (AudioListActivity.this.managerString("broadcast.PLAYLIST_NOT_LOADED").equals(intent.getAction())) {
                AudioListActivity.this.expandPlaylist();
            } else if (AudioListActivity.this.getManagerPlaylist() != null) {
                AudioListActivity.this.playlist = AudioListActivity.this.getManagerPlaylist();
                AudioListActivity.this.refreshTrackList();
            }
        }
    }

    /** Shows a looked-up stream's info in dialog 2. */
    void showTrackInfo(final AudioItem item, final TrackInfo info) {
        // The work is posted to the handler, so the dialogs change on the main thread whichever
        // thread calls this.
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                // Dismisses and discards the progress dialog before the info dialog is shown.
                AudioListActivity.this.removeDialog(3);
                AudioListActivity.this.endTrackInfoLookup();
                String lineSeparator = System.getProperty("line.separator");
                String title = item.title;
                String station = "";
                // The empty placeholder, as used for a bad status page, leaves only the item's
                // title and description.
                if (info != null && info != TrackInfo.empty()) {
                    if (info.getStreamTitle().length() > 0) {
                        // E.g. item title Radio with stream title Song gives Radio, a blank line,
                        // then Song.
                        title = item.title + lineSeparator + lineSeparator + info.getStreamTitle();
                    }
                    // Any non-zero online value reads as online; the listener, peak, maximum and
                    // bitrate lines follow, each on its own line.
                    station = AudioListActivity.this.getString(info.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
                            + lineSeparator + AudioListActivity.this.getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners)
                            + lineSeparator + AudioListActivity.this.getString(R.string.metadata_peak_listeners, info.peakListeners)
                            + lineSeparator + AudioListActivity.this.getString(R.string.metadata_max_listeners, info.maxListeners)
                            + lineSeparator + AudioListActivity.this.getString(R.string.metadata_bitrate, info.bitrate);
                }
                // Artist, album and year are empty for a stream, so showSection hides those
                // sections.
                AudioListActivity.this.setTrackInfoTexts(title, "", "", "", station, item.description);
                AudioListActivity.this.openTrackInfoAtTop();
                AudioListActivity.this.setShowingTrackInfo(true);
                // showDialog(2) runs onPrepareDialog(2), which reads back the texts just set.
                AudioListActivity.this.showDialog(2);
            }
        });
    }

    /** Ends the pending lookup. */
    void endTrackInfoLookup() {
        this.trackInfoTask = null;
        this.pendingTrackInfoItem = null;
    }

    /** The info dialog opens at its top. */
    void openTrackInfoAtTop() {
        this.trackInfoScrollY = 0;
    }

    /** The screen's own playlist manager string, as "broadcast.PLAYLIST_LOADED". */
    private String managerString(String name) {
        // E.g. screen 220844 with broadcast.PLAYLIST_LOADED gives
        // com.mivorio.dev681525.app699444.Audio220844.PlaylistManager.broadcast.PLAYLIST_LOADED;
        // the onStart filter and the sent actions are all built here so they agree.
        return "com.mivorio.dev681525.app699444.Audio" + this.getScreenNumber() + ".PlaylistManager." + name;
    }

    private Playlist.PlaylistExpander newExpander() {
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        // E.g. screen 220844 gives Audio220844/playlist_699444_681525_220844.
        expander.playlistId = "Audio" + this.getScreenNumber() + "/playlist_699444_681525_" + this.getScreenNumber();
        expander.ownerClass = this.getClass().getName();
        return expander;
    }

    private void loadPlaylist() {
        Intent intent = new Intent(this.managerString("action.LOAD"), null, this, this.getPlaylistManagerClass());
        // Same file name as expandPlaylist uses, so a saved expansion is what later loads.
        intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.FILENAME", "Audio" + this.getScreenNumber() + "_playlist.json");
        this.startService(intent);
    }

    private void expandPlaylist() {
        Intent intent = new Intent(this.managerString("action.EXPAND"), null, this, this.getPlaylistManagerClass());
        // The manager is given a freshly built playlist before the EXPAND request is sent.
        this.setManagerPlaylist(this.newExpander().build());
        int[] arrays = this.getTrackArrays();
        // Array order is files, titles, descriptions, track types, as getTrackArrays returns them.
        intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.FILES_RES_ID", arrays[0]);
        intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.TITLES_RES_ID", arrays[1]);
        intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.DESCRIPTIONS_RES_ID", arrays[2]);
        intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.TRACK_TYPES_RES_ID", arrays[3]);
        intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.FILENAME", "Audio" + this.getScreenNumber() + "_playlist.json");
        // Asks the manager to write the expanded list to the file loadPlaylist reads, so later
        // starts can load it.
        intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
    }

    private void refreshTrackList() {
        // The adapter is created once; later lists only swap the playlist inside it.
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new TrackListAdapter(this, this, this, this.playlist, this.getRowLayoutRes()));
        } else {
            ((TrackListAdapter)this.recyclerView.getAdapter()).setPlaylist(this.playlist);
        }
    }

    @Override
    public final void onTrackSelected(int position) {
        // Taps before the service is bound or the playlist has arrived, or at an invalid position,
        // are ignored.
        if (this.playlist != null && this.audioService != null && this.playlist.isValidIndex(position)) {
            this.playlist.setCurrentIndex(position);
            this.audioService.setPlaylist(this.playlist);
            // Playback of the chosen track starts from its beginning.
            this.audioService.startPosition = 0;
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev681525.app699444.extra.TRACK_INDEX", position);
            this.startService(intent);
            // Rows are rebound after the current index has changed.
            this.recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
        AudioItem audioItem = this.playlist != null ? this.playlist.getItem(position) : null;
        if (audioItem != null) {
            menu.setHeaderTitle(audioItem.title);
            // Group 6 marks the track-info entry and the item id carries the position, which
            // onContextItemSelected reads back.
            menu.add(6, position, 0, R.string.audio_context_menu_track_info);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // getItem is checked again, since the playlist may have changed after the menu opened.
        if (menuItem.getGroupId() == 6 && this.playlist != null && this.playlist.getItem(menuItem.getItemId()) != null) {
            this.pendingTrackInfoItem = this.playlist.getItem(menuItem.getItemId());
            this.showDialog(3);
            return true;
        }
        return super.onContextItemSelected(menuItem);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setToolbarTitle(this.getTitleRes());
        this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        int[] arrays = this.getTrackArrays();
        // Passes the track types array, then the files array, to decide between loading through
        // the manager and building here.
        if (Playlist.hasTrackFiles(this, arrays[3], arrays[0])) {
            // A load already in progress is not requested a second time.
            if (!this.isManagerLoading()) {
                this.loadPlaylist();
            }
        } else {
            // Built at once from the four arrays without going through the manager.
            this.playlist = this.newExpander().withResources(this, arrays[0], arrays[1], arrays[2], arrays[3]).build();
            this.refreshTrackList();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE creates the service if it is not yet running.
        if (!this.serviceBound) {
            this.serviceBound = this.bindService(new Intent("com.mivorio.dev681525.app699444.audio.action.START", null, this, AudioService.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // Registered per start and dropped in onStop, so only broadcasts that arrive while the
        // screen is started update the list.
        if (this.playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(this.managerString("broadcast.PLAYLIST_LOADED"));
            intentFilter.addAction(this.managerString("broadcast.PLAYLIST_NOT_LOADED"));
            intentFilter.addAction(this.managerString("broadcast.PLAYLIST_EXPANDED"));
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            AudioCacheService.registerAppReceiver(this, this.playlistManagerReceiver, intentFilter);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.serviceBound) {
            this.unbindService(this.serviceConnection);
            this.serviceBound = false;
        }
        if (this.playlistManagerReceiver != null) {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.trackInfoTask != null) {
            // A lookup still running when the screen is destroyed is cancelled before the pending
            // state is cleared.
            this.trackInfoTask.cancel(true);
        }
        this.endTrackInfoLookup();
    }

    /**
     * Dialog 2 is the track info view. Dialog 3 is the progress shown while the info is looked up.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 2) {
            // The view is kept so onPrepareDialog can fill it each time the dialog is shown.
            this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            return new AlertDialog.Builder(this).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    // OK only clears the showing flag; the dialog closes by itself.
                    AudioListActivity.this.setShowingTrackInfo(false);
                }
            }).create();
        }
        if (id == 3) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(this.getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialogInterface) {
                    // Backing out of the progress dialog cancels the running lookup and clears the
                    // pending item.
                    if (AudioListActivity.this.trackInfoTask != null) {
                        AudioListActivity.this.trackInfoTask.cancel(true);
                    }
                    AudioListActivity.this.endTrackInfoLookup();
                }
            });
            return progressDialog;
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2 && this.trackInfoView != null) {
            // Texts come in the order title, artist, album, year, station, description.
            String[] texts = this.getTrackInfoTexts();
            ((TextView)this.trackInfoView.findViewById(R.id.title_text)).setText(texts[0]);
            this.showSection(texts[1], R.id.artist_heading, R.id.artist_line, R.id.artist_text);
            this.showSection(texts[2], R.id.album_heading, R.id.album_line, R.id.album_text);
            this.showSection(texts[3], R.id.year_heading, R.id.year_line, R.id.year_text);
            this.showSection(texts[4], R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text);
            this.showSection(texts[5], R.id.description_heading, R.id.description_line, R.id.description_text);
            // Restores the saved offset, which is 0 after openTrackInfoAtTop.
            this.trackInfoView.findViewById(R.id.scrollview).scrollTo(0, this.trackInfoScrollY);
        } else if (id == 3 && this.pendingTrackInfoItem != null) {
            // A live stream's status page is read unless it failed before; an asset's or a
            // file's tags are read.
            AudioItem audioItem = this.pendingTrackInfoItem;
            if (audioItem.source.isLive()) {
                // A stream whose status page failed before is shown at once with the empty info,
                // without a new request.
                if (audioItem.uri.equals(this.getBadStatusPage())) {
                    this.showTrackInfo(audioItem, TrackInfo.empty());
                } else {
                    MetadataTask metadataTask = new MetadataTask(this.newStreamInfoListener(audioItem));
                    this.trackInfoTask = metadataTask;
                    metadataTask.execute(audioItem.uri);
                }
            } else if (audioItem.isAsset()) {
                AssetDescriptionTask assetTask = new AssetDescriptionTask(this.newDetailsCallback(audioItem));
                this.trackInfoTask = assetTask;
                try {
                    String folder = this.playlist.folder;
                    // The asset path is the playlist folder plus the uri, e.g. folder sounds and
                    // uri a.mp3 give sounds/a.mp3; a null or empty folder uses the uri alone.
                    assetTask.execute(this.getAssets().openFd(folder != null && !"".equals(folder) ? folder + "/" + audioItem.uri : audioItem.uri));
                } catch (IOException e) {
                    // openFd throws IOException when the asset can't be opened as a file
                    // descriptor; the subclass's fallback then runs on the main thread.
                    this.handler.post(this.newAssetFallback(audioItem));
                }
            } else {
                FileInfoTask fileInfoTask = new FileInfoTask(this.newDetailsCallback(audioItem));
                this.trackInfoTask = fileInfoTask;
                fileInfoTask.execute(audioItem.uri);
            }
        }
    }

    /** A section of the info dialog shows only when it has text. */
    private void showSection(String text, int headingId, int lineId, int textId) {
        // A null or empty text hides the heading, line and text together.
        int visibility = text != null && text.length() > 0 ? View.VISIBLE : View.GONE;
        this.trackInfoView.findViewById(headingId).setVisibility(visibility);
        this.trackInfoView.findViewById(lineId).setVisibility(visibility);
        ((TextView)this.trackInfoView.findViewById(textId)).setText(text);
        this.trackInfoView.findViewById(textId).setVisibility(visibility);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // Passes the string material as given to the shared helper.
        return activityHelper.hasReachableParent(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.audio_main);
    }
}
