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
import android.content.res.AssetFileDescriptor;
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
 * Lists its playlist; a tap plays a track through AudioService, a long press offers its track
 * info (dialog 3 while it is looked up, dialog 2 with the result).
 */
public class Audio220857
extends MivorioActivity
implements TrackListAdapter.TrackSelectListener, TrackListAdapter.TrackContextMenuListener
{
    private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();
    private final Handler handler = new Handler();
    private Playlist playlist;
    private RecyclerView recyclerView;
    private AudioService audioService;
    private boolean serviceBound;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private View trackInfoView;
    private TrackInfoTask trackInfoTask;
    private AudioItem pendingTrackInfoItem;
    String itemName;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String itemPath;
    boolean infoLoaded;
    int trackInfoScrollY;
    volatile String errorMessage;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Audio220857.this.audioService = (AudioService)((ServiceBinder)iBinder).service.get();
            Audio220857.this.serviceBound = true;
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            Audio220857.this.serviceBound = false;
        }
    };

    /**
     * A loaded or expanded list replaces the shown one; a list that can't be loaded is expanded
     * from the track arrays and saved.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev681525.app699444.Audio220857.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                Audio220857.this.expandPlaylist();
            } else if (Audio220857_PlaylistManager.getCurrentPlaylist() != null) {
                Audio220857.this.playlist = Audio220857_PlaylistManager.getCurrentPlaylist();
                Audio220857.this.refreshTrackList();
            }
        }
    }

    /** Shows a looked-up stream's info in dialog 2. */
    void processTrackInfo(final AudioItem item, final TrackInfo info) {
        final Audio220857 activity = this;
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                activity.removeDialog(3);
                activity.releaseMediaMetadataRetriever();
                String lineSeparator = System.getProperty("line.separator");
                activity.itemName = item.title;
                activity.trackComment = "";
                if (info != null && info != TrackInfo.empty()) {
                    if (info.getStreamTitle().length() > 0) {
                        activity.itemName = item.title + lineSeparator + lineSeparator + info.getStreamTitle();
                    }
                    activity.trackComment = activity.getString(info.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
                            + lineSeparator + activity.getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners)
                            + lineSeparator + activity.getString(R.string.metadata_peak_listeners, info.peakListeners)
                            + lineSeparator + activity.getString(R.string.metadata_max_listeners, info.maxListeners)
                            + lineSeparator + activity.getString(R.string.metadata_bitrate, info.bitrate);
                }
                activity.trackArtist = "";
                activity.trackAlbum = "";
                activity.trackGenre = "";
                activity.itemPath = item.description;
                activity.refreshInfo();
                activity.infoLoaded = true;
                activity.showDialog(2);
            }
        });
    }

    /** Ends the pending lookup. */
    void releaseMediaMetadataRetriever() {
        this.trackInfoTask = null;
        this.pendingTrackInfoItem = null;
    }

    /** The info dialog opens at its top. */
    void refreshInfo() {
        this.trackInfoScrollY = 0;
    }

    private void loadPlaylist() {
        Intent intent = new Intent("com.mivorio.dev681525.app699444.Audio220857.PlaylistManager.action.LOAD", null, this, Audio220857_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.FILENAME", "Audio220857_playlist.json");
        this.startService(intent);
    }

    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev681525.app699444.Audio220857.PlaylistManager.action.EXPAND", null, this, Audio220857_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.playlistId = "Audio220857/playlist_699444_681525_220857";
        expander.ownerClass = this.getClass().getName();
        Audio220857_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.FILES_RES_ID", R.array.Audio220857_track_files);
        intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio220857_track_titles);
        intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio220857_track_descriptions);
        intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio220857_track_types);
        intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.FILENAME", "Audio220857_playlist.json");
        intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
    }

    private void refreshTrackList() {
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new TrackListAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audio220857));
        } else {
            ((TrackListAdapter)this.recyclerView.getAdapter()).setPlaylist(this.playlist);
        }
    }

    @Override
    public final void onTrackSelected(int position) {
        if (this.playlist != null && this.audioService != null && this.playlist.isValidIndex(position)) {
            this.playlist.setCurrentIndex(position);
            this.audioService.setPlaylist(this.playlist);
            this.audioService.startPosition = 0;
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev681525.app699444.extra.TRACK_INDEX", position);
            this.startService(intent);
            this.recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
        AudioItem audioItem = this.playlist != null ? this.playlist.getItem(position) : null;
        if (audioItem != null) {
            menu.setHeaderTitle(audioItem.title);
            menu.add(6, position, 0, R.string.audio_context_menu_track_info);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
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
        this.setToolbarTitle(R.string.Audio220857_activity_title);
        this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        if (Playlist.hasTrackFiles(this, R.array.Audio220857_track_types, R.array.Audio220857_track_files)) {
            if (!Audio220857_PlaylistManager.isLoading(this)) {
                this.loadPlaylist();
            }
        } else {
            Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
            expander.playlistId = "Audio220857/playlist_699444_681525_220857";
            this.playlist = expander.withResources(this, R.array.Audio220857_track_files, R.array.Audio220857_track_titles,
                    R.array.Audio220857_track_descriptions, R.array.Audio220857_track_types).build();
            this.refreshTrackList();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!this.serviceBound) {
            this.bindService(new Intent("com.mivorio.dev681525.app699444.audio.action.START", null, this, AudioService.class), this.serviceConnection, 1);
        }
        if (this.playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev681525.app699444.Audio220857.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev681525.app699444.Audio220857.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev681525.app699444.Audio220857.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            this.registerReceiver(this.playlistManagerReceiver, intentFilter);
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
            this.trackInfoTask.cancel(true);
        }
        this.releaseMediaMetadataRetriever();
    }

    /**
     * Dialog 2 is the track info view. Dialog 3 is the progress shown while the info is looked up.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 2) {
            this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            return new AlertDialog.Builder(this).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    Audio220857.this.infoLoaded = false;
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
                    if (Audio220857.this.trackInfoTask != null) {
                        Audio220857.this.trackInfoTask.cancel(true);
                    }
                    Audio220857.this.releaseMediaMetadataRetriever();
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
            ((TextView)this.trackInfoView.findViewById(R.id.title_text)).setText(this.itemName);
            this.showSection(this.trackArtist, R.id.artist_heading, R.id.artist_line, R.id.artist_text);
            this.showSection(this.trackAlbum, R.id.album_heading, R.id.album_line, R.id.album_text);
            this.showSection(this.trackGenre, R.id.year_heading, R.id.year_line, R.id.year_text);
            this.showSection(this.trackComment, R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text);
            this.showSection(this.itemPath, R.id.description_heading, R.id.description_line, R.id.description_text);
            this.trackInfoView.findViewById(R.id.scrollview).scrollTo(0, this.trackInfoScrollY);
        } else if (id == 3 && this.pendingTrackInfoItem != null) {
            // A live stream's status page is read unless it failed before; an asset's or a
            // file's tags are read.
            AudioItem audioItem = this.pendingTrackInfoItem;
            if (audioItem.source.isLive()) {
                if (audioItem.uri.equals(this.errorMessage)) {
                    this.processTrackInfo(audioItem, TrackInfo.empty());
                } else {
                    MetadataTask metadataTask = new MetadataTask(new Audio220857$16(this, audioItem));
                    this.trackInfoTask = metadataTask;
                    metadataTask.execute(audioItem.uri);
                }
            } else if (audioItem.isAsset()) {
                AssetDescriptionTask assetTask = new AssetDescriptionTask(new Audio220857$17(this, audioItem));
                this.trackInfoTask = assetTask;
                try {
                    String folder = this.playlist.folder;
                    assetTask.execute(this.getAssets().openFd(folder != null && !"".equals(folder) ? folder + "/" + audioItem.uri : audioItem.uri));
                } catch (IOException e) {
                    this.handler.post(new Audio220857$18(this, audioItem));
                }
            } else {
                FileInfoTask fileInfoTask = new FileInfoTask(new Audio220857$17(this, audioItem));
                this.trackInfoTask = fileInfoTask;
                fileInfoTask.execute(audioItem.uri);
            }
        }
    }

    /** A section of the info dialog shows only when it has text. */
    private void showSection(String text, int headingId, int lineId, int textId) {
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
