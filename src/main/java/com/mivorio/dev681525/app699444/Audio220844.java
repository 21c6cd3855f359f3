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
public class Audio220844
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
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    boolean showingTrackInfo;
    int trackInfoScrollY;
    volatile String lastBadHtml;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Audio220844.this.audioService = (AudioService)((ServiceBinder)iBinder).service.get();
            Audio220844.this.serviceBound = true;
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            Audio220844.this.serviceBound = false;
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
            if ("com.mivorio.dev681525.app699444.Audio220844.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                Audio220844.this.expandPlaylist();
            } else if (Audio220844_PlaylistManager.getCurrentPlaylist() != null) {
                Audio220844.this.playlist = Audio220844_PlaylistManager.getCurrentPlaylist();
                Audio220844.this.refreshTrackList();
            }
        }
    }

    /** Shows a looked-up stream's info in dialog 2. */
    static void showTrackInfo(final Audio220844 activity, final AudioItem item, final TrackInfo info) {
        activity.handler.post(new Runnable() {
            @Override
            public final void run() {
                activity.removeDialog(3);
                clearTrackInfo(activity);
                String lineSeparator = System.getProperty("line.separator");
                activity.trackInfoTitle = item.title;
                activity.trackInfoShoutcast = "";
                if (info != null && info != TrackInfo.empty()) {
                    if (info.getStreamTitle().length() > 0) {
                        activity.trackInfoTitle = item.title + lineSeparator + lineSeparator + info.getStreamTitle();
                    }
                    activity.trackInfoShoutcast = activity.getString(info.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
                            + lineSeparator + activity.getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners)
                            + lineSeparator + activity.getString(R.string.metadata_peak_listeners, info.peakListeners)
                            + lineSeparator + activity.getString(R.string.metadata_max_listeners, info.maxListeners)
                            + lineSeparator + activity.getString(R.string.metadata_bitrate, info.bitrate);
                }
                activity.trackInfoArtist = "";
                activity.trackInfoAlbum = "";
                activity.trackInfoYear = "";
                activity.trackInfoDescription = item.description;
                applyTrackInfo(activity);
                activity.showingTrackInfo = true;
                activity.showDialog(2);
            }
        });
    }

    /** Ends the pending lookup. */
    static void clearTrackInfo(Audio220844 activity) {
        activity.trackInfoTask = null;
        activity.pendingTrackInfoItem = null;
    }

    /** The info dialog opens at its top. */
    static void applyTrackInfo(Audio220844 activity) {
        activity.trackInfoScrollY = 0;
    }

    private void loadPlaylist() {
        Intent intent = new Intent("com.mivorio.dev681525.app699444.Audio220844.PlaylistManager.action.LOAD", null, this, Audio220844_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.FILENAME", "Audio220844_playlist.json");
        this.startService(intent);
    }

    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev681525.app699444.Audio220844.PlaylistManager.action.EXPAND", null, this, Audio220844_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.playlistId = "Audio220844/playlist_699444_681525_220844";
        expander.ownerClass = this.getClass().getName();
        Audio220844_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.FILES_RES_ID", R.array.Audio220844_track_files);
        intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio220844_track_titles);
        intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio220844_track_descriptions);
        intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio220844_track_types);
        intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.FILENAME", "Audio220844_playlist.json");
        intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
    }

    private void refreshTrackList() {
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new TrackListAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audio220844));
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
        this.setToolbarTitle(R.string.Audio220844_activity_title);
        this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        if (Playlist.hasTrackFiles(this, R.array.Audio220844_track_types, R.array.Audio220844_track_files)) {
            if (!Audio220844_PlaylistManager.isLoadingOrExpanding(this)) {
                this.loadPlaylist();
            }
        } else {
            Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
            expander.playlistId = "Audio220844/playlist_699444_681525_220844";
            this.playlist = expander.withResources(this, R.array.Audio220844_track_files, R.array.Audio220844_track_titles,
                    R.array.Audio220844_track_descriptions, R.array.Audio220844_track_types).build();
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
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev681525.app699444.Audio220844.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev681525.app699444.Audio220844.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev681525.app699444.Audio220844.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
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
        clearTrackInfo(this);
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
                    Audio220844.this.showingTrackInfo = false;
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
                    if (Audio220844.this.trackInfoTask != null) {
                        Audio220844.this.trackInfoTask.cancel(true);
                    }
                    clearTrackInfo(Audio220844.this);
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
            ((TextView)this.trackInfoView.findViewById(R.id.title_text)).setText(this.trackInfoTitle);
            this.showSection(this.trackInfoArtist, R.id.artist_heading, R.id.artist_line, R.id.artist_text);
            this.showSection(this.trackInfoAlbum, R.id.album_heading, R.id.album_line, R.id.album_text);
            this.showSection(this.trackInfoYear, R.id.year_heading, R.id.year_line, R.id.year_text);
            this.showSection(this.trackInfoShoutcast, R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text);
            this.showSection(this.trackInfoDescription, R.id.description_heading, R.id.description_line, R.id.description_text);
            this.trackInfoView.findViewById(R.id.scrollview).scrollTo(0, this.trackInfoScrollY);
        } else if (id == 3 && this.pendingTrackInfoItem != null) {
            // A live stream's status page is read unless it failed before; an asset's or a
            // file's tags are read.
            AudioItem audioItem = this.pendingTrackInfoItem;
            if (audioItem.source.isLive()) {
                if (audioItem.uri.equals(this.lastBadHtml)) {
                    showTrackInfo(this, audioItem, TrackInfo.empty());
                } else {
                    MetadataTask metadataTask = new MetadataTask(new Audio220844$16(this, audioItem));
                    this.trackInfoTask = metadataTask;
                    metadataTask.execute(audioItem.uri);
                }
            } else if (audioItem.isAsset()) {
                AssetDescriptionTask assetTask = new AssetDescriptionTask(new Audio220844$17(this, audioItem));
                this.trackInfoTask = assetTask;
                try {
                    String folder = this.playlist.folder;
                    assetTask.execute(this.getAssets().openFd(folder != null && !"".equals(folder) ? folder + "/" + audioItem.uri : audioItem.uri));
                } catch (IOException e) {
                    this.handler.post(new Audio220844$18(this, audioItem));
                }
            } else {
                FileInfoTask fileInfoTask = new FileInfoTask(new Audio220844$17(this, audioItem));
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
