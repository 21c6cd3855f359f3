/*
 * Drives a screen that lists one audio playlist and controls its playback through a bound
 * AudioService, while a bound AudioCacheService tracks the download and play state of each track.
 * onStart binds both services and registers three receivers. The playlist is either built straight
 * from resource arrays in onCreate, or loaded or expanded by Audio220839_PlaylistManager and
 * picked up by PlaylistManagerReceiver, which hands it to the player. Player broadcasts reach the
 * seek bar, time labels, title and play/pause buttons through AudioServiceReceiver, but only while
 * the service holds this screen's playlist. Shuffle and repeat modes are kept in shared
 * preferences and copied onto both the screen's playlist and the player's playlist. onStop saves
 * the playlist, cancels the cache sync, unbinds the services and unregisters the receivers.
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
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Takes the row callbacks of TrackListAdapter. onTrackSelected plays a tapped row, and
 * onCreateTrackContextMenu builds the long-press menu, whose choices come back through
 * onContextItemSelected. Clicks on the transport buttons and on the shuffle and repeat indicators
 * all arrive in the single onClick, which branches on the view id.
 */
public class Audio220839 extends MivorioActivity implements View.OnClickListener,
    TrackListAdapter.TrackSelectListener, TrackListAdapter.TrackContextMenuListener {

    private static boolean autoPlayEnabled = true;
    /**
     * Shared helper whose hasReachableParent answers isParentReachable with the "material" key.
     */
    private static MivorioActivity.ActivityHelper appUtils = new MivorioActivity.ActivityHelper();
    /**
     * -1 means not resolved yet. onCreate fills it from AppInfo.getAccentColor, and the share
     * fallbacks pass it to AppInfo.getAppName.
     */
    int listIconColor = -1;

    /**
     * Last text given to setTrackTitleText. It is kept even when the title view cannot be found,
     * saved as "StatusText", and compared with the no_track string before the title is blanked on
     * stop.
     */
    private String statusText;

    private int toolbarSwatchColor;
    /**
     * toolbarIconColor tints play, pause, prev, next, the time texts and the active shuffle and
     * repeat indicators, while indicatorColor tints the inactive ones. applyToolbarTheme
     * overwrites both of these starting values.
     */
    private int toolbarIconColor = 0xdfffffff;
    private int indicatorColor = 0xdfffffff;
    /**
     * Request code and track index of a ringtone action waiting on a permission or settings
     * screen; -1 in both means nothing is waiting. Every dialog cancel, refusal or finished
     * permission result resets both to -1.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Cache status sync started when the cache service connects. onStop cancels it and clears this
     * reference.
     */
    private CacheSyncTask cacheSyncTask;

    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * needRefreshAction decides whether the refresh menu item is kept. refreshPending asks for
     * track 0 to be played once a playlist and the service are both present. refreshSpinning
     * remembers a spinner request made before the refresh item existed. showingTrackInfo is true
     * while dialog 2 is up. All but refreshPending go into the saved state.
     */
    private boolean needRefreshAction; private boolean refreshPending; private boolean refreshSpinning; boolean showingTrackInfo;

    /**
     * Null whenever the refresh item was removed or the menu has not been built, so the spinner
     * methods check it first.
     */
    private MenuItem refreshMenuItem;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * Result of Playlist.hasTrackFiles on the track resources. It sends the screen down the
     * load/expand/save path through the playlist manager instead of a direct build, and gates
     * saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Set true in onRetainCustomNonConfigurationInstance and reset in onPause.
     */
    private boolean retainingInstance;

    /**
     * The screen's playlist. When the player already holds a list that isSameAs this one, the
     * player's instance replaces it so both sides share one index and state.
     */
    private Playlist playlist;
    /**
     * Read from PodcastPreferences.getPlayerType on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * bindRequested marks a bindService call whose connection has not reported yet. Together with
     * serviceBound it keeps onStart and playTrackAt from binding twice, and it makes onStop unbind
     * even if onServiceConnected never ran.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * Switches for the context-menu actions. onCreateTrackContextMenu adds an item only when its
     * switch is on, and onContextItemSelected checks it again for ringtone, notification, alarm
     * and share.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = true;
    /**
     * The visibility the blinker applies on its next tick. Each tick flips it, so the current-time
     * label alternates between shown and hidden.
     */
    private boolean blinkVisible = false;

    /**
     * Created with the activity on its thread, so runnables posted from task callbacks run there
     * and may touch dialogs and views.
     */
    private final Handler handler = new Handler();
    private AudioService playerService;
    private AudioServiceReceiver audioServiceReceiver;
    private AudioCacheService cacheService;
    private boolean cacheServiceBound;
    /**
     * One Toast is created lazily and reused, so each new status message replaces the text of the
     * previous one.
     */
    private Toast statusToast = null;

    /**
     * Rotation of the default display, recorded in onCreate.
     */
    private int displayRotation = -1;

    /**
     * Connection to the player service. On connect it refreshes the controls and reconciles the
     * screen's playlist with the player's.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(final ComponentName name, final IBinder binder) {
            // The binder is the app's ServiceBinder, whose service field yields the AudioService
            // instance.
            Audio220839.this.playerService = (AudioService)((ServiceBinder)binder).service.get();
            Audio220839.this.serviceBound = true;
            Audio220839.this.updatePlayerUi();
            // A paused player is shown by a blinking current-time label, so blinking resumes as
            // soon as the service is known to be paused.
            if (Audio220839.this.playerService.getState() == AudioService.PlaybackState.Paused) {
                if (Audio220839.this.progressBlinker != null) {
                    Audio220839.this.progressBlinker.start();
                }
            }
            // Reconciles the two playlists. A player with no list or an empty list gets this
            // screen's list without autoplay. A player whose list isSameAs ours keeps its own, and
            // the screen and adapter adopt that instance. A different list is left alone.
            if (Audio220839.this.playlist != null && Audio220839.this.playerService != null) {
                final Playlist localPlaylist = Audio220839.this.playerService.getPlaylist();
                if (localPlaylist == null || localPlaylist.size() == 0) {
                    Audio220839.this.playerService.setPlaylist(Audio220839.this.playlist);
                    Audio220839.this.playerService.startPosition = 0;
                    Audio220839.this.playerService.setAutoPlay(false);
                }
                else {
                    if (Audio220839.this.playlist.isSameAs(localPlaylist)) {
                        Audio220839.this.playlist = localPlaylist;
                        Audio220839.this.playerService.startPosition = 0;
                        Audio220839.this.playerService.setAutoPlay(false);
                        final RecyclerView.Adapter localAdapter = Audio220839.this.recyclerView.getAdapter();
                        if (localAdapter != null) {
                            ((TrackListAdapter)localAdapter).setPlaylist(localPlaylist);
                        }
                    }
                }
                // A refresh that completed before the service connected is finished here by
                // playing track 0, after which the flag is cleared.
                if (Audio220839.this.refreshPending) {
                    Audio220839.this.playTrackAt(0);
                    Audio220839.this.refreshPending = false;
                }
            }
            // The indicators are drawn from the stored preferences, not from either playlist, so
            // they match what onClick toggles.
            Audio220839.this.updateShuffleIndicator(Audio220839.this.getShuffleModePref());
            Audio220839.this.updateRepeatIndicator(Audio220839.this.getRepeatModePref());
        }

        @Override
        public final void onServiceDisconnected(final ComponentName name) {
            // Only the flag is cleared. playerService keeps its last reference until onDestroy
            // sets it to null.
            Audio220839.this.serviceBound = false;
        }
    };
    /**
     * Connection to the cache service. Each connect selects this screen's cache file and starts a
     * fresh CacheSyncTask.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(final ComponentName name, final IBinder binder) {
            Audio220839.this.cacheService = (AudioCacheService)((ServiceBinder)binder).service.get();
            Audio220839.this.cacheServiceBound = true;
            // Chooses the cache data file before the sync task reads any items, so hasItem and
            // getItem look in this screen's store.
            Audio220839.this.cacheService.selectCache("Audio220839_cache.dat");
            // The task is an inner class, so it is created through this activity. Its activity
            // field must be set before execute, because doInBackground reads all its data through
            // that field.
            Audio220839.this.cacheSyncTask = Audio220839.this.new CacheSyncTask();
            Audio220839.this.cacheSyncTask.activity = Audio220839.this;
            Audio220839.this.cacheSyncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(final ComponentName name) {
            Audio220839.this.cacheServiceBound = false;
            // Dropping progressTask on disconnect means no stale cache data object outlives the
            // binding.
            Audio220839.this.progressTask = null;
        }
    };
    private AudioCacheData progressTask;
    /**
     * Timer whose ticks blink the current-time label. It is started for the paused state. Every
     * path that stops it also forces the label visible, except onStop, because a tick may have
     * left it hidden.
     */
    private RepeatingTimer progressBlinker = new RepeatingTimer(new Runnable() {
        @Override
        public final void run() {
            if (Audio220839.this.currentTimeView != null) {
                if (Audio220839.this.blinkVisible) {
                    Audio220839.this.currentTimeView.setVisibility(View.VISIBLE);
                }
                else {
                    Audio220839.this.currentTimeView.setVisibility(View.INVISIBLE);
                }
                Audio220839.this.blinkVisible = (!Audio220839.this.blinkVisible);
            }
        }
    });
    /**
     * Runs about once a second while the player plays. It copies the player's position into the
     * seek bar and the current-time label.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (Audio220839.this.playerService != null) {
                if (Audio220839.this.seekBar != null) {
                    final int seekPosition = Audio220839.this.playerService.getPosition();
                    // -1 from getPosition means no position is known. The label then shows "0:00"
                    // instead of a formatted value.
                    if (seekPosition != -1) {
                        Audio220839.this.seekBar.setProgress(seekPosition);
                        Audio220839.this.setCurrentTimeText(TimeFormatter.format(seekPosition));
                    }
                    else {
                        Audio220839.this.seekBar.setProgress(seekPosition);
                        Audio220839.this.setCurrentTimeText("0:00");
                    }
                    // It posts itself again on the seek bar only while playing, so the loop ends
                    // on its own after pause or stop, and updatePlayerUi restarts it.
                    if (Audio220839.this.playerService.isPlaying()) {
                        Audio220839.this.seekBar.postDelayed(this, 1000L);
                    }
                }
            }
        }
    };
    /**
     * Records the title in statusText even when the view is missing, and looks the view up lazily.
     * Callers that set trackTitleView to null force a fresh lookup here.
     */
    private void setTrackTitleText(String title) {
        statusText = title;
        if (Audio220839.this.trackTitleView == null) {
            Audio220839.this.trackTitleView = (TextView)Audio220839.this.findViewById(R.id.track_title);
        }
        if (Audio220839.this.trackTitleView != null) {
            Audio220839.this.trackTitleView.setText(title);
        }
    }
    /**
     * Lazily finds the total-time label and sets its text. A missing view is skipped without
     * error.
     */
    private void setTotalTimeText(String time) {
        if (Audio220839.this.totalTimeView == null) {
            Audio220839.this.totalTimeView = (TextView)Audio220839.this.findViewById(R.id.time_total);
        }
        if (Audio220839.this.totalTimeView != null) {
            Audio220839.this.totalTimeView.setText(time);
        }
    }
    /**
     * Lazily finds the current-time label. The blinker and AudioServiceReceiver reuse the cached
     * reference.
     */
    private void setCurrentTimeText(String time) {
        if (Audio220839.this.currentTimeView == null) {
            Audio220839.this.currentTimeView = (TextView)Audio220839.this.findViewById(R.id.time_current);
        }
        if (Audio220839.this.currentTimeView != null) {
            Audio220839.this.currentTimeView.setText(time);
        }
    }
    /**
     * The playlist is handed over through the static
     * Audio220839_PlaylistManager.setCurrentPlaylist before the SAVE intent starts. The intent
     * carries only the file name.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev681525.app699444.Audio220839.PlaylistManager.action.SAVE", null, this, Audio220839_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.FILENAME", "Audio220839_playlist.json");
        Audio220839_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    /**
     * Rebuilds the playlist from the track resource arrays through the manager service. A new
     * automatic playlist with the stored shuffle and repeat modes is set as current, and the
     * intent carries the ids of the four resource arrays plus SAVE_AFTER_EXPANDING. The result
     * comes back as the PLAYLIST_EXPANDED broadcast handled by PlaylistManagerReceiver.
     */
    private void startPlaylistExpand() {
        Intent intent = new Intent("com.mivorio.dev681525.app699444.Audio220839.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio220839_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.playlistId = "Audio220839/playlist_699444_681525_220839";
        expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        expander.shuffleMode = getShuffleModePref();
        expander.repeatMode = getRepeatModePref();
        expander.ownerClass = getClass().getName();
        Playlist pl = expander.build();
        Audio220839_PlaylistManager.setCurrentPlaylist(pl);
        intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.FILES_RES_ID", R.array.Audio220839_track_files);
        intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio220839_track_titles);
        intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio220839_track_descriptions);
        intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio220839_track_types);
        intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.FILENAME", "Audio220839_playlist.json");
        intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // Shown immediately. It is hidden again on PLAYLIST_EXPANDED, on an ERROR broadcast with
        // status ERROR_EXPANDING, or in onStop.
        showRefreshSpinner();
    }
    /**
     * Asks the manager service to load the saved playlist file, passing the largest accepted age
     * in milliseconds. A PLAYLIST_NOT_LOADED reply makes the receiver fall back to
     * startPlaylistExpand.
     */
    private void startPlaylistLoad(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev681525.app699444.Audio220839.PlaylistManager.action.LOAD", null, this, Audio220839_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.FILENAME", "Audio220839_playlist.json");
        intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }
    /**
     * Creates the TrackListAdapter on first use with the row layout and this activity as both
     * listeners. Later calls only swap in the current playlist. It then restores the scroll
     * position and may start playback for a pending refresh.
     */
    private void refreshAdapter() {
        if (recyclerView != null) {
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(new TrackListAdapter(this, (TrackListAdapter.TrackSelectListener)this, (TrackListAdapter.TrackContextMenuListener)this, playlist, R.layout.audio_list_row_audio220839));
            }
            else {
                TrackListAdapter adapter = (TrackListAdapter)recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                // "listIndex" is written by savePlaylistPosition as the first fully visible row.
                // Defaulting to 0 scrolls to the top on first run.
                int position = prefs.getInt("listIndex", 0);
                if (layoutManager != null) {
                    layoutManager.scrollToPosition(position);
                }
            }
            if (refreshPending && playlist != null && playerService != null) {
                boolean same = playlist.isSameAs(playerService.getPlaylist());
                // Track 0 is played only when the player has finished, or is paused on another
                // list. A player that is playing, or paused on this list, is not interrupted. The
                // flag is cleared either way.
                if (playerService.isFinished() || (playerService.isPaused() && !same)) {
                    playTrackAt(0);
                }
                refreshPending = false;
            }
        }
    }
    /**
     * Plays one row: marks it current in the playlist, looks it up through the adapter, hands the
     * playlist to the player and starts the player's play action with TRACK_INDEX. Nothing is
     * started if the adapter returns no item or the service is not known yet. recyclerView must
     * already be set, which onCreate does.
     */
    private void playTrackAt(int position) {
        if (Audio220839.this.playlist != null) {
            Audio220839.this.playlist.setCurrentIndex(position);
        }
        TrackListAdapter localAudioListAdapter = (TrackListAdapter)Audio220839.this.recyclerView.getAdapter();
        AudioItem localAudioItem = null;
        if (localAudioListAdapter != null) {
            localAudioItem = (AudioItem)localAudioListAdapter.getItem(position);
        }
        if (localAudioItem != null && Audio220839.this.playerService != null) {
            // The player gets our playlist with start position 0 and autoplay off. The TRACK_INDEX
            // extra of the intent then selects the track.
            Audio220839.this.playerService.setPlaylist(Audio220839.this.playlist);
            Audio220839.this.playerService.startPosition = 0;
            Audio220839.this.playerService.setAutoPlay(false);
            final Intent localIntent = new Intent(Audio220839.this.playerService.getPlayAction(), null, Audio220839.this, Audio220839.this.playerService.getClass());
            localIntent.putExtra("com.mivorio.dev681525.app699444.extra.TRACK_INDEX", position);
            Audio220839.this.startService(localIntent);
            // Forgetting the cached title view makes updatePlayerUi fetch the new track's title
            // through setTrackTitleText.
            Audio220839.this.trackTitleView = null;
            // When the service is not bound yet, the play intent is also used to bind.
            if (!Audio220839.this.serviceBound) {
                Audio220839.this.bindRequested = true;
                Audio220839.this.bindService(localIntent, Audio220839.this.playerConnection, BIND_AUTO_CREATE);
            }
            else {
                Audio220839.this.updatePlayerUi();
            }
        }
    }

    /**
     * Performs a ringtone-style action (request code 1 ringtone, 2 notification, 3 alarm) once
     * WRITE_EXTERNAL_STORAGE is granted. The code and track are kept in the pending fields first,
     * so the dialog and onRequestPermissionsResult can finish the action later.
     */
    private void ensureStoragePermission(int requestCode, int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        // A result other than 0 (PERMISSION_GRANTED) means not granted yet. When the platform
        // wants a rationale, the explanation dialog comes first.
        if ((ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0)) {
            if ((ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))) {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE. Only
                        // OK requests the permission, using the stored pendingRequestCode, and
                        // anything else drops the pending action.
                        switch (which) {
                            case -1:
                                ActivityCompat.requestPermissions(Audio220839.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Audio220839.this.pendingRequestCode);
                                break;
                            case -2:
                                Audio220839.this.pendingRequestCode = -1;
                                Audio220839.this.pendingTrackIndex = -1;
                                break;
                            default:
                                Audio220839.this.pendingRequestCode = -1;
                                Audio220839.this.pendingTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialog) {
                        Audio220839.this.pendingRequestCode = -1;
                        Audio220839.this.pendingTrackIndex = -1;
                    }
                });
            }
            else {
                // Without a rationale the permission is requested at once. The answer arrives in
                // onRequestPermissionsResult under the same request code.
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
            }
        }
        else {

            // Already granted: the code is mapped to its RingtoneManager type and the action runs
            // now. An unknown code does nothing but still clears the pending fields.
            switch (requestCode) {
                case 1:
                    this.setRingtoneOfType(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    this.setRingtoneOfType(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    this.setRingtoneOfType(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }
    /**
     * Writing system settings needs an explicit grant only from API 23, where
     * Settings.System.canWrite reports it. Older versions always return true.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.System.canWrite(this);
        }
        else {
            return true;
        }
    }
    /**
     * Explains why the system-settings permission is needed. OK opens the platform screen for this
     * package with request code 50, and onActivityResult continues with the storage check once
     * writing is allowed.
     */
    private void ensureWriteSettingsPermission(final int requestCode, final int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialog, final int which) {
                switch (which) {
                    case -1:
                        // MANAGE_WRITE_SETTINGS with a "package:" data Uri opens the settings page
                        // for just this app.
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.mivorio.dev681525.app699444"));
                        startActivityForResult(intent, 50);
                        break;
                    case -2:
                        Audio220839.this.pendingRequestCode = -1;
                        Audio220839.this.pendingTrackIndex = -1;
                        break;
                    default:
                        Audio220839.this.pendingRequestCode = -1;
                        Audio220839.this.pendingTrackIndex = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(final DialogInterface dialog) {
                Audio220839.this.pendingRequestCode = -1;
                Audio220839.this.pendingTrackIndex = -1;
            }
        });
    }
    /**
     * True when there is no TelephonyManager, or when the phone type is anything but
     * PHONE_TYPE_NONE. It decides whether the ringtone item is offered at all.
     */
    private boolean hasPhoneRadio() {
        final TelephonyManager localTelephonyManager = (TelephonyManager)Audio220839.this.getSystemService(Context.TELEPHONY_SERVICE);
        return (localTelephonyManager == null || localTelephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }
    /**
     * Refreshes the seek bar, time labels, title and buttons from the player. The seek bar is
     * looked up again on each call, since onStop clears it. All of it stays disabled unless the
     * player holds this screen's playlist.
     */
    private void updatePlayerUi() {
        this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.playerService == null || !this.isCurrentPlaylistPlaying()) {
                this.seekBar.setEnabled(false);
            }
            else {
                this.seekBar.setEnabled(true);
                // Position and duration are read only once the player reports a loaded track.
                // Before that the bar just resets to 0.
                if (this.playerService.isLoaded()) {
                    this.seekBar.setMax(this.playerService.getDuration());
                    // The title is fetched only when no title view is cached, which playTrackAt
                    // and onStop arrange by clearing it.
                    if (Audio220839.this.trackTitleView == null) {
                        this.setTrackTitleText(playerService.getTrackTitle());
                    }
                    int seekPosition = this.playerService.getPosition();
                    if (seekPosition != -1) {
                        this.seekBar.setProgress(seekPosition);
                        this.setCurrentTimeText(TimeFormatter.format(seekPosition));
                    }
                    else {
                        this.seekBar.setProgress(0);
                        this.setCurrentTimeText("0:00");
                    }
                    // -1 means unknown duration. The total label then shows "0:00", while the
                    // bar's maximum still receives the raw value from getDuration above.
                    int durationMillis = this.playerService.getDuration();
                    if (durationMillis != -1) {
                        this.setTotalTimeText(TimeFormatter.format(durationMillis));
                    }
                    else {
                        this.setTotalTimeText("0:00");
                    }
                    // Restarts the once-a-second progress loop. A call while the loop is already
                    // running posts a second copy.
                    if (this.playerService.isPlaying()) {
                        this.seekBar.postDelayed(this.progressUpdater, 1000L);
                    }
                }
                else {
                    this.seekBar.setProgress(0);
                }
                // A new listener is set on each refresh. Only changes made by the user seek the
                // player.
                this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        // Dragging while the player holds another list moves just the label,
                        // leaving that list's playback position alone.
                        if (fromUser && Audio220839.this.playerService != null) {
                            if (Audio220839.this.isCurrentPlaylistPlaying()) {
                                Audio220839.this.playerService.seekTo(progress);
                            }
                            Audio220839.this.setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }
                    @Override
                    public final void onStartTrackingTouch(SeekBar bar) {
                    }
                    @Override
                    public final void onStopTrackingTouch(SeekBar bar) {
                    }
                });
                this.updatePlayPauseButtons(this.playerService.isPlaying());
            }
        }
    }
    /**
     * A true argument counts as playing only when the player holds this screen's playlist. Exactly
     * one of play and pause is visible afterwards, and the other is GONE so it takes no space.
     */
    private void updatePlayPauseButtons(final boolean playing) {
        boolean isPlaying = playing && isCurrentPlaylistPlaying();
        if (Audio220839.this.playButton == null) {
            Audio220839.this.playButton = (ImageButton)Audio220839.this.findViewById(R.id.play);
        }
        if (Audio220839.this.playButton != null) {
            if (isPlaying) {
                Audio220839.this.playButton.setVisibility(View.GONE);
            }
            else {
                Audio220839.this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (Audio220839.this.pauseButton == null) {
            Audio220839.this.pauseButton = (ImageButton)Audio220839.this.findViewById(R.id.pause);
        }
        if (Audio220839.this.pauseButton != null) {
            if (isPlaying) {
                Audio220839.this.pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                Audio220839.this.pauseButton.setVisibility(View.GONE);
            }
        }
    }
    /**
     * True only when the service is known, this screen has a playlist, and that playlist isSameAs
     * the player's. Most UI updates and AudioServiceReceiver depend on this check.
     */
    private boolean isCurrentPlaylistPlaying() {
        return (this.playerService != null && this.playlist != null && this.playlist.isSameAs(this.playerService.getPlaylist()));
    }
    /**
     * Empty or null messages are ignored. setShuffleMode and setRepeatMode call this only for
     * toggles that carry a message.
     */
    private void showStatusToast(String message) {
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }
    /**
     * The same click listener serves both buttons, so callers must branch on the button constant
     * it receives. The cancel listener covers back-press and outside taps.
     */
    private void showPermissionDialog(final String message, final DialogInterface.OnClickListener clickListener, final DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
        localBuilder.setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
    }
    /**
     * Stores the shuffle mode on this screen's playlist and the player's, shuffles each when
     * switching to SHUFFLE, redraws the indicator and saves the mode as "PLAYLIST_MODE".
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        Playlist blPl = null;
        if (this.playlist != null) {
            this.playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
                // The rows show the new order at once, so a tap plays the track it names.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        // The player's list may be the same object as ours, adopted in onServiceConnected. When
        // matches reports the two alike, it is not shuffled a second time. With no screen playlist
        // it is always shuffled.
        if (Audio220839.this.playerService != null) {
            blPl = Audio220839.this.playerService.getPlaylist();
        }
        if (blPl != null) {
            blPl.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                boolean same = true;
                if (Audio220839.this.playlist != null) {
                    same = (!blPl.matches(Audio220839.this.playlist));
                }
                if (same) {
                    blPl.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        // Uses the shared "AudioActivity" preference file rather than getPreferences, so the
        // getters read it back regardless of which list exists.
        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev681525.app699444.AudioActivity", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            showStatusToast(message);
        }
    }
    /**
     * SHUFFLE keeps the current icon tinted with toolbarIconColor. SEQUENTIAL and any other mode
     * reset the shuffle icon and tint it with indicatorColor, which applyToolbarTheme may set to a
     * different color.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton shuffle = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffle.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffle.setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffle.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }
    /**
     * OFF shows the plain repeat icon in indicatorColor. ALL_TRACKS shows it in toolbarIconColor,
     * and ONE_TRACK shows the repeat-one icon in toolbarIconColor.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView shuffle = (ImageView)findViewById(R.id.indicator_repeat);
        if (shuffle != null) {
            switch (mode) {
                case OFF:
                    shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    shuffle.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    shuffle.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    shuffle.setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    shuffle.setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    shuffle.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }
    /**
     * Pushes the repeat mode to the player and to this screen's playlist, redraws the indicator,
     * and stores the mode as "REPEAT_MODE" in the same preference file the getter reads.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (this.playerService != null) {
            this.playerService.setRepeatMode(mode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev681525.app699444.AudioActivity", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            showStatusToast(message);
        }
    }
    /**
     * Reads the stored repeat mode, defaulting to OFF. Only when no preference object is returned
     * does it fall back to the playlist's mode, then the player's, then OFF.
     */
    private Playlist.RepeatMode getRepeatModePref() {
        Playlist.RepeatMode result = null;
        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev681525.app699444.AudioActivity", 0);
        if (prefs != null) {
            // Enum.valueOf throws IllegalArgumentException for a stored name that is not a
            // RepeatMode constant.
            result = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        if (result == null) {
            if (this.playlist != null) {
                result = this.playlist.repeatMode;
            }
            else if (playerService != null) {
                result = this.playerService.getRepeatMode();
            }
            else {
                result = Playlist.RepeatMode.OFF;
            }
        }
        return result;
    }
    /**
     * Same order as getRepeatModePref for "PLAYLIST_MODE", with SEQUENTIAL as the default and
     * final fallback.
     */
    private Playlist.ShuffleMode getShuffleModePref() {
        Playlist.ShuffleMode result = null;
        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev681525.app699444.AudioActivity", 0);
        if (prefs != null) {
            result = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        if (result == null) {
            if (this.playlist != null) {
                result = this.playlist.shuffleMode;
            }
            else if (playerService != null) {
                result = this.playerService.getShuffleMode();
            }
            else {
                result = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return result;
    }
    /**
     * True for a non-null uri that differs from lastBadHtml. onPrepareDialog uses it to decide
     * whether a live item's metadata is fetched or an empty TrackInfo is shown.
     */
    private boolean isNewStatus(String address) {
        return (address != null && !address.equals(lastBadHtml));
    }
    /**
     * False without a cache service or with a null or empty uri. Otherwise it checks that the file
     * at the cache service's path for the uri exists.
     */
    private boolean isCachedFileOnDisk(String uri) {
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
    }
    /**
     * Starts SetRingtoneService for one playlist item after a chain of checks, each failing with
     * its own long toast. The checks are: external storage mounted, a playlist present, a valid
     * index, an item that is not a live stream, and for TYPE_RINGTONE only, a phone radio.
     */
    private void setRingtoneOfType(int trackIndex, int ringtoneType) {
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                if (this.playlist.isValidIndex(trackIndex)) {
                    item = this.playlist.getItem(trackIndex);
                }
                if (item != null) {
                    if (!item.source.isLive()) {
                        // Notification and alarm sounds are allowed on any device. Only the
                        // ringtone type needs hasPhoneRadio to be true.
                        if ((hasPhoneRadio() || ringtoneType != RingtoneManager.TYPE_RINGTONE)) {
                            // The service receives the item itself, the playlist folder and the
                            // RingtoneManager type.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev681525.app699444.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev681525.app699444.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                            intent.putExtra("com.mivorio.dev681525.app699444.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        }
                        else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Maps RingtoneManager.TYPE_RINGTONE (1), TYPE_NOTIFICATION (2) and TYPE_ALARM (4) to display
     * names for toasts. Any other value throws, so callers pass only these three.
     */
    private String ringtoneTypeName(int type) {
        String result = null;
        switch (type) {
            case 1:
                result = getString(R.string.ringtone);
                break;
            case 2:
                result = getString(R.string.notification_sound);
                break;
            case 4:
                result = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return result;
    }
    /**
     * Returns "audio_event", built from the lower-cased "Audio" plus a suffix.
     */
    private static String buildAnalyticsEvent() {
        StringBuilder builder = new StringBuilder("Audio".toLowerCase());
        builder.append("_event");
        return builder.toString();
    }
    // Brings the cache state of each playlist item in line with the player.
    final class CacheSyncTask extends AsyncTask {
        Audio220839 activity;
        /**
         * Runs off the main thread and returns Boolean true when any cache entry was changed. It
         * reads playlist, playerService and cacheService through the activity field, and checks
         * isCancelled before each track so onStop's cancel ends the loop.
         */
        protected final Object doInBackground(final Object[] params) {
            boolean result = false;
            if (activity.playlist != null && activity.cacheService != null) {
                // removeStale false means every downloaded flag is cleared. resumeQueued allows
                // QUEUED entries to be downloaded again.
                boolean removeStale = CachePolicy.isCacheStorageAvailable();
                boolean resumeQueued = CachePolicy.isAutoDownloadEnabled();
                if (activity.playerService != null) {
                    // When the player holds another list, AudioItem.empty() stands in for the
                    // current track, so no item here counts as current.
                    boolean isCurrentPlaylist = activity.playlist.isSameAs(activity.playerService.getPlaylist());
                    AudioItem currentTrack = isCurrentPlaylist ? activity.playerService.getCurrentItem() : AudioItem.empty();
                    int trackCount = activity.playlist.size();
                    for (int i = 0; i < trackCount; ++i) {
                        if (isCancelled()) {
                            break;
                        }

                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrentTrack = item.matches(currentTrack);
                            if (activity.cacheService.hasItem(uri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(uri);
                                if (cacheItem.downloaded) {
                                    // A downloaded flag survives only if cache storage is
                                    // available and the file is still on disk. Otherwise the flag
                                    // is cleared and the row must be redrawn.
                                    if (!removeStale || !activity.isCachedFileOnDisk(uri)) {
                                        activity.cacheService.setDownloaded(uri, false);
                                        result = true;
                                    }
                                }

                                CacheItem.Status status = cacheItem.status;
                                // Queued entries restart downloading only for remote, non-live
                                // items, with both flags false, the same call as the menu's
                                // download without autoplay.
                                if (resumeQueued && status == CacheItem.Status.QUEUED) {
                                    if (item.isRemote() && !item.source.isLive()) {
                                        activity.cacheService.download(item.uri, false, false);
                                    }
                                }
                                else if (status == CacheItem.Status.PLAYING || status == CacheItem.Status.STREAMING) {
                                    // A PLAYING or STREAMING entry is reset to STOPPED unless it
                                    // is the player's current track in this same list. Example:
                                    // after the player moves from track 2 to track 5, track 2 is
                                    // set to STOPPED here and track 5 is marked below.
                                    if (!isCurrentPlaylist || !isCurrentTrack) {
                                        activity.cacheService.setStatus(uri, CacheItem.Status.STOPPED);
                                        result = true;
                                    }
                                }
                            }

                            // The current track's status is rewritten from the live player state:
                            // STREAMING or PLAYING while playing, PAUSED while paused. A stopped
                            // player leaves it unchanged.
                            if (isCurrentPlaylist && isCurrentTrack) {
                                if (activity.playerService.isPlaying()) {
                                    if (activity.playerService.isStreaming()) {
                                        activity.cacheService.setStatus(uri, CacheItem.Status.STREAMING);
                                        result = true;
                                    }
                                    else {
                                        activity.cacheService.setStatus(uri, CacheItem.Status.PLAYING);
                                        result = true;
                                    }
                                }
                                else if (activity.playerService.isPaused()) {
                                    activity.cacheService.setStatus(uri, CacheItem.Status.PAUSED);
                                    result = true;
                                }
                            }
                        }
                    }
                }
                else {
                    // Without a player only the downloaded flags are checked. Play states are left
                    // as they are.
                    int trackCount = activity.playlist.size();
                    for (int i = 0; i < trackCount; ++i) {
                        if (isCancelled()) break;
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.cacheService.hasItem(uri)) {
                                CacheItem cacheItem = activity.cacheService.getItem(uri);
                                if (cacheItem.downloaded) {
                                    if (!removeStale || !activity.isCachedFileOnDisk(uri)) {
                                        activity.cacheService.setDownloaded(uri, false);
                                        result = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return result;
        }
        protected final void onCancelled() {
        }
        /**
         * Redraws all rows once, on the main thread, when the task finished uncancelled and
         * changed something.
         */
        protected final void onPostExecute(Object result) {
            Boolean update = (Boolean)result;

            if (((isCancelled()) || (!update)) || (activity.recyclerView == null)) return;

            RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        public final void onReceive(final Context context, final Intent intent) {
        }
    }
    /**
     * Applies player broadcasts to the controls. Every action is ignored while the player holds
     * another playlist, so another screen's playback does not move these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        public final void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if (!isCurrentPlaylistPlaying()) return;
            if ("com.mivorio.dev681525.app699444.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev681525.app699444.extra.STATE");
                intent.getIntExtra("com.mivorio.dev681525.app699444.extra.PLAYER_TYPE", 0);
                // The STATE extra carries a PlaybackState constant name. The PLAYER_TYPE extra is
                // read but not used.
                final AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    // Paused: play shows and the time label starts blinking.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (progressBlinker != null) {
                            progressBlinker.start();
                        }
                        break;
                    // Playing: a full refresh restarts the progress loop. Stopping the blinker and
                    // forcing the label visible undoes a blink caught mid-way.
                    case Playing:
                        updatePlayerUi();
                        updatePlayPauseButtons(true);
                        if (progressBlinker != null && currentTimeView != null) {
                            progressBlinker.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Preparing counts as playing for the buttons. Title, bar and time are reset
                    // for the new track before any position arrives.
                    case Preparing:
                        if (playerService != null) {
                            setTrackTitleText(playerService.getTrackTitle());
                        }
                        updatePlayPauseButtons(true);
                        if (progressBlinker != null && currentTimeView != null) {
                            progressBlinker.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    // Stopped: the bar and time return to 0. The title is blanked unless it
                    // already shows the no_track text.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        if (progressBlinker != null && currentTimeView != null) {
                            progressBlinker.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitleText("");
                        }
                        break;
                }
                // Every state change redraws all rows, since each row may show play state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev681525.app699444.broadcast.POSITION_CHANGED".equals(action)) {
                // The SEEK_POSITION extra updates the bar and label directly, and is ignored while
                // no seek bar is cached.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev681525.app699444.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
            }
            else if ("com.mivorio.dev681525.app699444.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Empty text becomes the no_track string. While the player is stopped, non-empty
                // text is replaced by "" unless the title currently shows no_track.
                String text = intent.getStringExtra("com.mivorio.dev681525.app699444.extra.NOW_PLAYING_TEXT");
                if (text == null || text.length() == 0) {
                    setTrackTitleText(getString(R.string.no_track));
                } else {
                    if (playerService != null && playerService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(Audio220839.this.getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                    setTrackTitleText(text);
                }
            } else if ("com.mivorio.dev681525.app699444.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.mivorio.dev681525.app699444.broadcast.ERROR".equals(action)) {
                // A player error message replaces the title text, and a null message changes
                // nothing.
                String message = intent.getStringExtra("com.mivorio.dev681525.app699444.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitleText(message);
                }
            }
        }
    }
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audio220839_activity_title);
    }
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    protected boolean isDetailActivity() {
        return false;
    }
    protected boolean isParentReachable() {
        return Audio220839.appUtils.hasReachableParent(this, "material");
    }
    protected boolean isToolbarEnabled() {
        return true;
    }
    /**
     * Return from the write-settings screen (request code 50). If writing is now allowed and an
     * action is pending, it continues with the storage check. Otherwise the pending action is
     * dropped.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if ((pendingRequestCode != -1 && pendingTrackIndex != -1)) {
                    ensureStoragePermission(pendingRequestCode, pendingTrackIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Handles the transport and indicator buttons. Play and pause go through the player only when
     * the service is known. Prev and next drive the player when it holds this list, and otherwise
     * just move this list's cursor.
     */
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            if (viewId == R.id.play) {
                // Hands the player this screen's playlist and starts playing its current index, or
                // index 0 when there is no playlist. The PLAYER_TYPE extra is 0.
                if (playerService != null) {
                    playerService.setPlaylist(playlist);
                    playerService.startPosition = 0;

                    Intent intent = new Intent(playerService.getPlayAction(), null, Audio220839.this, playerService.getClass());
                    intent.putExtra("com.mivorio.dev681525.app699444.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev681525.app699444.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    buildAnalyticsEvent();
                    getActivityTitleForAnalytics();
                }
            } else if (viewId == R.id.pause) {
                if (playerService != null) {
                    Intent intent = new Intent(playerService.getPauseAction(), null, Audio220839.this, playerService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (playerService != null) {
                    Intent intent = new Intent(playerService.getStopAction(), null, Audio220839.this, playerService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.prev) {
                // When the player holds another list, only this list's cursor moves and the rows
                // redraw to show the new current item. No sound starts.
                if (isCurrentPlaylistPlaying()) {
                    Intent intent = new Intent(playerService.getPreviousAction(), null, Audio220839.this, playerService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isCurrentPlaylistPlaying()) {
                    Intent intent = new Intent(playerService.getNextAction(), null, Audio220839.this, playerService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.advance(Playlist.AdvanceMode.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle) {
                // Toggles between SEQUENTIAL and SHUFFLE from the stored mode, with a confirming
                // toast.
                Playlist.ShuffleMode mode = getShuffleModePref();
                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat) {
                // Cycles the stored repeat mode OFF → ONE_TRACK → ALL_TRACKS → OFF, each step with
                // its own toast.
                Playlist.RepeatMode mode = getRepeatModePref();
                switch (mode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                }
            }
        }
    }
    /**
     * The group id picks the action and the item id is the row's playlist position, as set up by
     * onCreateTrackContextMenu. An item id of -1, or an unknown group, goes to the superclass.
     */
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = false;
        int track = item.getItemId();
        if (track != -1) {
            result = true;
            switch (item.getGroupId()) {
                // Groups 1–3 share one flow: when settings cannot be written yet, the
                // settings-permission dialog runs first. Otherwise the storage check runs, and it
                // sets the sound at once if storage permission is already granted.
                case 1:    {
                    if (!ringtoneMenuEnabled) {
                        break;
                    }
                    if (canWriteSettings()) {
                        this.ensureStoragePermission(1, track);
                    } else {
                        this.ensureWriteSettingsPermission(1, track);
                    }
                    break;
                }
                case 2: {
                    if (!notificationMenuEnabled) {
                        break;
                    }

                    if (canWriteSettings()) {
                        this.ensureStoragePermission(2, track);
                    } else {
                        this.ensureWriteSettingsPermission(2, track);
                    }
                    break;
                }
                case 3: {
                    if (!alarmMenuEnabled) {
                        break;
                    }

                    if (canWriteSettings()) {
                        this.ensureStoragePermission(3, track);
                    } else {
                        this.ensureWriteSettingsPermission(3, track);
                    }
                    break;
                }
                // Shares "listening to" text for the row's item through ACTION_SEND. If the item
                // text comes out empty, the app name is used instead.
                case 4: {
                    if (!shareMenuEnabled) {
                        break;
                    }

                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(track);
                        if (item1 != null) {
                            String text = buildListeningText(item1);
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, AppInfo.getAppName(this, listIconColor));
                            }
                            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                    break;
                }
                // Group 6 stores the item and shows the progress dialog 3. onPrepareDialog then
                // starts the fetch that ends in showTrackInfo.
                case 6: {
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(track);
                        if (item1 != null) {
                            item1.source.isLive();
                            pendingInfoItem = item1;
                            Audio220839.this.showDialog(3);
                        }
                    }
                    break;
                }
                // Group 11 downloads a remote, non-live item with autoplay requested. It calls the
                // bound cache service directly, or sends a DOWNLOAD intent when the service is not
                // bound.
                case 11: {
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(track);
                        if (item1 != null && item1.isRemote() && !item1.source.isLive()) {
                            if (cacheService != null) {
                                cacheService.download(item1.uri, false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev681525.app699444.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev681525.app699444.extra.FROM_URI", item1.uri);
                                intent.putExtra("com.mivorio.dev681525.app699444.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            buildAnalyticsEvent();
                            getActivityTitleForAnalytics();
                        }
                    }
                    break;
                }
                // Group 12 is the same download with autoplay off.
                case 12: {
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(track);
                        if (item1 != null && item1.isRemote() && !item1.source.isLive()) {
                            if (cacheService != null) {
                                cacheService.download(item1.uri, false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev681525.app699444.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev681525.app699444.extra.FROM_URI", item1.uri);
                                intent.putExtra("com.mivorio.dev681525.app699444.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                // Cancelling needs the bound cache service. There is no intent fallback here.
                case 13: {
                    if (playlist != null) {
                        if (cacheService != null) {
                            AudioItem item1 = playlist.getItem(track);
                            if (item1 != null) {
                                cacheService.cancelDownload(item1.uri);
                            }
                        }
                    }
                    break;
                }
                // Groups 14 and 15 both play the row, as a tap does.
                case 14: {
                    Audio220839.this.playTrackAt(track);
                    buildAnalyticsEvent();
                    getActivityTitleForAnalytics();
                }
                break;
                case 15: {
                    Audio220839.this.playTrackAt(track);
                    buildAnalyticsEvent();
                    getActivityTitleForAnalytics();
                }
                break;
                // Pauses only if the row is the player's current item in this same list. Other
                // rows are ignored.
                case 16: {
                    if (Audio220839.this.playerService == null || Audio220839.this.playlist == null) {
                        break;
                    }

                    boolean SameAndCurrent = false;
                    if (Audio220839.this.playlist.isSameAs(Audio220839.this.playerService.getPlaylist())) {
                        SameAndCurrent = Audio220839.this.playlist.isCurrentItem(track);
                    }

                    if (SameAndCurrent) {
                        Audio220839.this.playerService.startPosition = 0;
                        Audio220839.this.playerService.setAutoPlay(false);
                        Intent intent = new Intent(Audio220839.this.playerService.getPauseAction(), null, Audio220839.this, Audio220839.this.playerService.getClass());
                        Audio220839.this.startService(intent);
                    }

                }
                break;
                // Stops only if the row is the player's current item in this same list.
                case 17: {
                    if (Audio220839.this.playerService == null || Audio220839.this.playlist == null) {
                        break;
                    }

                    boolean SameAndCurrent = false;
                    if (Audio220839.this.playlist.isSameAs(Audio220839.this.playerService.getPlaylist())) {
                        SameAndCurrent = Audio220839.this.playlist.isCurrentItem(track);
                    }

                    if (SameAndCurrent) {
                        Audio220839.this.playerService.startPosition = 0;
                        Audio220839.this.playerService.setAutoPlay(false);
                        Intent intent = new Intent(Audio220839.this.playerService.getStopAction(), null, Audio220839.this, Audio220839.this.playerService.getClass());
                        Audio220839.this.startService(intent);
                    }

                }
                break;
                // Restarts the row from the beginning. For the player's current item it seeks to 0
                // and also resets the cached progress. For any other row it only resets the cached
                // progress, which needs the cache service. Rows redraw only if something changed.
                case 18: {
                    if (Audio220839.this.playerService == null || Audio220839.this.playlist == null) {
                        break;
                    }
                    boolean SameAndCurrent = false;
                    if (Audio220839.this.playlist.isSameAs(Audio220839.this.playerService.getPlaylist())) {
                        SameAndCurrent = Audio220839.this.playlist.isCurrentItem(track);
                    }

                    boolean updated = false;
                    if (SameAndCurrent) {
                        Audio220839.this.playerService.startPosition = 0;
                        Audio220839.this.playerService.setAutoPlay(false);
                        Audio220839.this.playerService.seekTo(0);
                        if (Audio220839.this.cacheService != null) {
                            Audio220839.this.cacheService.setProgress(Audio220839.this.playlist.getUri(track),
                                0);
                        }
                        updated = true;
                    } else if (Audio220839.this.cacheService != null) {
                        Audio220839.this.cacheService.setProgress(Audio220839.this.playlist.getUri(track),
                            0);
                        updated = true;
                    }
                    if (updated) {
                        final RecyclerView.Adapter localAdapter =
                            Audio220839.this.recyclerView.getAdapter();
                        if (localAdapter != null) {
                            localAdapter.notifyDataSetChanged();
                        }
                    }

                }
                break;
                // Deletes the row's cache entry, through the bound service or through a DELETE
                // intent when the service is not bound.
                case 19: {
                    if (Audio220839.this.playlist == null) {
                        break;
                    }
                    final AudioItem localAudioItem2 = Audio220839.this.playlist.getItem(track);
                    if (localAudioItem2 == null) {
                        break;
                    }
                    if (Audio220839.this.cacheService != null) {

                        Audio220839.this.cacheService.deleteItem(localAudioItem2.uri);
                    } else {
                        final Intent localIntent3 =
                            new Intent("com.mivorio.dev681525.app699444.AudioCache.action.DELETE", null, Audio220839.this.getApplicationContext(), AudioCacheService.class);
                        localIntent3.putExtra("com.mivorio.dev681525.app699444.extra.FROM_URI", localAudioItem2.uri);
                        Audio220839.this.startService(localIntent3);
                    }
                }
                break;
                default:
                    result = super.onContextItemSelected(item);
            }
        }
        else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }
    /**
     * Sets up the control bar and list, restores saved state, then picks the playlist source. If
     * the manager is idle, the playlist is either loaded through the manager (track files present)
     * or built directly and shown. If the manager is busy, its broadcast delivers the list later.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Audio220839_activity_title);
        ViewStub controlView = (ViewStub)this.findViewById(R.id.music_controls);
        if (controlView != null) {
            controlView.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated layout keeps the id from its own XML.
            controlView.setInflatedId(-1);
            View control = controlView.inflate();
            if (control == null) {
                controlView.setVisibility(View.GONE);
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton)this.findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)this.findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleButton = (ImageButton)this.findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = (ImageButton)this.findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // Only resolved when still -1, so a value set earlier is kept.
        if (this.listIconColor == -1) {
            this.listIconColor = AppInfo.getAccentColor(this);
        }

        boolean gettingInfo = false;
        // Restores the fields written by onSaveInstanceState under the same keys. A saved
        // in-flight info item marks that the info fetch was interrupted.
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            gettingInfo = (this.pendingInfoItem != null);
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitleText(this.statusText);
            }
            this.refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // A new activity never starts with a refresh pending, even after a restore.
        this.refreshPending = false;
        if (!Audio220839_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.hasTrackFiles(this, R.array.Audio220839_track_types, R.array.Audio220839_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // Loads accept a saved playlist up to 86,400,000 ms (one day) old. When the info
                // dialog was showing or being fetched, 0 is passed instead.
                long maxAge = 86400000L;
                if ((this.showingTrackInfo) || (gettingInfo)) {
                    maxAge = 0L;
                }
                this.startPlaylistLoad(maxAge);
            }
            else {
                // Without track files the playlist comes straight from the four resource arrays,
                // with the stored modes, and is shown at once.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.playlistId = "Audio220839/playlist_699444_681525_220839";
                expander = expander.withResources(this, R.array.Audio220839_track_files, R.array.Audio220839_track_titles,
                        R.array.Audio220839_track_descriptions, R.array.Audio220839_track_types);
                expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
                expander.shuffleMode = this.getShuffleModePref();
                expander.repeatMode = this.getRepeatModePref();
                expander.ownerClass = this.getClass().getName();
                this.playlist = expander.build();
                refreshAdapter();
            }
        }
        else {
            // The manager is already loading or expanding, so its broadcast will deliver the list.
            // On a fresh start the flags are still set so the refresh item appears, and a running
            // expansion gets its spinner.
            boolean firstCreate = savedInstanceState == null;
            if (firstCreate) {
                this.playlistExpandable = Playlist.hasTrackFiles(this, R.array.Audio220839_track_types, R.array.Audio220839_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Audio220839_PlaylistManager.isExpanding(this)) {
                this.showRefreshSpinner();
            }
        }
        // Hardware volume keys on this screen adjust media volume.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdHelper.attachAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 makes applyToolbarTheme resolve the icon color from the toolbar_theme attribute.
        applyToolbarTheme(-1);
    }
    /**
     * pendingInfoItem is the item whose info is being fetched, and it survives restarts as
     * "GettingTrackInfo". lastBadHtml is the uri compared by isNewStatus. The trackInfo fields
     * fill dialog 2 and are saved with it. infoTask is the running fetch, cancelled with the
     * progress dialog or in onDestroy.
     */
    AudioItem pendingInfoItem; volatile String lastBadHtml; String trackInfoTitle; String trackInfoAlbum; String trackInfoArtist; String trackInfoYear; String trackInfoShoutcast; String trackInfoDescription; int trackInfoScrollY; TrackInfoTask infoTask; private View trackInfoView;
    /**
     * Dialog 2 shows track info and dialog 3 is the indeterminate progress shown while it is
     * fetched. Other ids go to the superclass.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 2:
                // The inflated view is kept in trackInfoView, because onPrepareDialog fills its
                // fields each time dialog 2 is shown.
                Audio220839.this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setView(Audio220839.this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        Audio220839.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public final void onCancel(DialogInterface dialogInterface) {
                        Audio220839.this.showingTrackInfo = false;
                    }
                }).create();
                break;
            case 3:
                // Cancelling the progress dialog stops the fetch. removeDialog then discards it,
                // so the next showDialog(3) builds a new one and onPrepareDialog starts a new
                // fetch.
                ProgressDialog dlg = new ProgressDialog(this);
                dlg.setMessage(getString(R.string.getting_track_info));
                dlg.setIndeterminate(true);
                dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public final void onCancel(DialogInterface di) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingInfoItem = null;
                            Audio220839.this.removeDialog(3);
                        }
                    }
                });
                dialog = dlg;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
    /**
     * Inflates the options menu. It keeps share as an always-visible action only when enabled, and
     * removes the refresh item unless this playlist can be refreshed.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater localMenuInflater = getMenuInflater();
        localMenuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareActionEnabled) {
            MenuItem localMenuItem = menu.findItem(R.id.share);
            if (localMenuItem != null) {
                localMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (localMenuItem != null) {
                    localMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    localMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        if (this.needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // A spinner asked for before the menu existed is shown now that the refresh item can
            // hold it.
            if (this.refreshSpinning) {
                this.showRefreshSpinner();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // Uses MivorioActivity's three-argument overload with the inflater already used here.
        return super.onCreateOptionsMenu(localMenuInflater, menu, false);
    }
    /**
     * Cancels any running info fetch and drops the item and player references once the activity is
     * gone.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (this.infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingInfoItem = null;
        playerService = null;
    }
    /**
     * Handles the toolbar and overflow items. The true result is returned only where set, and
     * otherwise the superclass handles the item.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result = false;
        switch (menuItem.getItemId()) {
            case R.id.share:
                String text = "";
                // With a loaded track, the text is "listening to" the player's title (unless it is
                // no_track), followed by the item's uri when it is set to show one.
                if (this.playerService != null && this.playerService.isLoaded()) {
                    String title = playerService.getTrackTitle();
                    if ((title != null && title.length() > 0) && !title.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, title);
                    }
                    AudioItem item = this.playerService.getCurrentItem();
                    if (item != null && item.showsUri()) {
                        if (text.length() > 0) text += " ";
                        text += item.uri;
                    }
                }
                else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    // Without a loaded track, the text comes from this list's current item, if one
                    // is selected.
                    text = buildListeningText(this.playlist.getCurrentItem());
                }
                if (text.length() == 0) {
                    text = getString(R.string.listening_to, AppInfo.getAppName(this, listIconColor));
                }
                Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                startActivity(intent);
                result = true;
                break;
            case R.id.stop:
                if (this.playerService != null) {
                    Intent stopIntent = new Intent(playerService.getStopAction(), null, Audio220839.this, playerService.getClass());
                    Audio220839.this.startService(stopIntent);
                }
                result = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before rebuilding, so refreshAdapter can restore it
                // when the expanded list arrives.
                savePlaylistPosition();
                startPlaylistExpand();
                buildAnalyticsEvent();
                getActivityTitleForAnalytics();
                result = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            // Always answers with a "no current track" toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
        }
        return result || super.onOptionsItemSelected(menuItem);
    }
    /**
     * Saves the list scroll position and current track each time the screen leaves the foreground.
     */
    protected void onPause() {
        super.onPause();
        savePlaylistPosition();
        this.retainingInstance = false;
    }
    /**
     * Writes "listIndex", the first fully visible row. When no row is fully visible,
     * findFirstCompletelyVisibleItemPosition returns -1 and 0 is stored. With a playlist it also
     * stores its playerState name and current index.
     */
    private void savePlaylistPosition() {
        if (layoutManager != null) {
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == -1) {
                position = 0;
            }

            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", position);
                    if (this.playlist != null) {
                        editor.putString("playerState", this.playlist.playerState.name());
                        int pos = this.playlist.getCurrentIndex();
                        editor.putInt("currentTrack", pos);
                    }
                    editor.commit();
                }
            }
        }
    }
    /**
     * Fills a dialog just before it is shown. Dialog 2 gets the saved info fields, and dialog 3
     * starts the fetch for pendingInfoItem.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView textView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // An empty title shows the track_has_no_title string instead.
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        textView.setText(this.trackInfoTitle);
                    }
                    else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                // Artist, album, year, shoutcast and description each follow one pattern: heading,
                // divider line and text are shown only for a non-empty value, and all three are
                // GONE otherwise.
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // The saved scroll offset is applied in a posted runnable, after the new
                        // text has been laid out.
                        final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
                else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3) {
            // Live items get stream metadata, asset items a description read from the app's
            // assets, and other items file info. Every path ends in showTrackInfo or a posted
            // runnable that removes this dialog.
            AudioItem item = this.pendingInfoItem;
            if (item != null) {
                if (item.source.isLive()) {
                    // A live uri equal to lastBadHtml skips the network fetch and shows the info
                    // dialog with an empty TrackInfo.
                    if (isNewStatus(item.uri)) {
                        this.pendingInfoItem = item;
                        Audio220839_TrackInfoResultListener callback = new Audio220839_TrackInfoResultListener(this, item);
                        final MetadataTask localMetadataTask = new MetadataTask(callback);
                        this.infoTask = localMetadataTask;
                        localMetadataTask.execute(new String[]{item.uri});
                    }
                    else {
                        this.showTrackInfo(item, TrackInfo.empty());
                    }
                }
                else {
                    this.pendingInfoItem = item;
                    Audio220839_TrackDetailsCallback task = new Audio220839_TrackDetailsCallback(this, item);
                    // The asset path is built from the playlist folder and the item uri.
                    if (item.isAsset()) {
                        AssetDescriptionTask assetTask = new AssetDescriptionTask(task);
                        this.infoTask = assetTask;
                        try {
                            String filename = item.uri;
                            String folder = this.playlist != null ? this.playlist.folder : null;
                            // Example: folder "audio" and uri "a.mp3" open "audio/a.mp3". A null
                            // or empty folder, or no playlist yet after a restore, uses the uri
                            // alone.
                            if (folder != null && !"".equals(folder)) {
                                filename = folder + "/" + filename;
                            }
                            AssetFileDescriptor asset = this.getAssets().openFd(filename);
                            assetTask.execute(new AssetFileDescriptor[]{asset});
                        } catch(IOException ex) {
                            ex.printStackTrace();
                            this.infoTask = null;
                            this.pendingInfoItem = null;
                            if (handler != null) {
                                handler.post(new Audio220839_FallbackTrackInfoRunnable(this, item));
                            }
                        }
                    } else {
                        FileInfoTask fileTask = new FileInfoTask(task);
                        this.infoTask = fileTask;
                        fileTask.execute(new String[]{item.uri});
                    }
                }
            }
            else {
                // With no pending item, for example after a restart that lost it, a posted
                // runnable removes the progress dialog.
                if (handler != null) {
                    handler.post(new NoTrackInfoRunnable(this));
                }
            }
        }
    }
    /**
     * Checks the submenu items that match the stored shuffle and repeat modes each time the menu
     * opens.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenu != null) {
            SubMenu repeatSubMenu = shuffleMenu.getSubMenu();
            if (repeatSubMenu != null) {
                Playlist.ShuffleMode mode = getShuffleModePref();
                int id = R.id.shuffle_mode_on;
                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    id = R.id.shuffle_mode_off;
                }
                MenuItem item = repeatSubMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
        if (repeatMenu != null) {
            SubMenu repeatSubMenu = repeatMenu.getSubMenu();
            if (repeatSubMenu != null) {
                Playlist.RepeatMode mode = getRepeatModePref();
                int id = R.id.repeat_mode_off;
                switch (mode) {
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    default:
                        id = R.id.repeat_mode_off;
                }
                MenuItem item = repeatSubMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    /**
     * Finishes the pending ringtone action for request codes 1–3 when the first result is
     * PERMISSION_GRANTED, using the track index stored before the request. Pending fields are
     * cleared whatever the outcome.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    this.setRingtoneOfType(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    this.setRingtoneOfType(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    this.setRingtoneOfType(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }
    /**
     * Coming back to a stopped screen with an expandable playlist refreshes the ad. An EXPANDED
     * status rebuilds the list, and SAVED reloads it if it is no older than 86,400,000 ms.
     */
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdHelper.refresh();
            PlaylistStatus status = Audio220839_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.startPlaylistExpand();
            }
            else if (status == PlaylistStatus.SAVED) {
                this.startPlaylistLoad(86400000L);
            }
        }
    }
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    protected void onResume() {
        super.onResume();
    }
    /**
     * Marks the activity as handing over an instance for a configuration change. onPause clears
     * the mark.
     */
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }
    /**
     * Saves the info dialog state, the status text and the refresh flags under the keys onCreate
     * reads back.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.pendingInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingInfoItem);
        }
        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll position is read from the live dialog only while it is showing. Otherwise the
        // last stored value is written.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = Audio220839.this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.refreshSpinning);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }
    /**
     * Binds both services, registers the three receivers once each, and refreshes the controls.
     * onStop undoes each of these.
     */
    @Override
    protected void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        // The START action goes into the bind intent. bindRequested is set first so a second start
        // before the connection arrives does not bind again.
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            Intent i = new Intent("com.mivorio.dev681525.app699444.audio.action.START", null, Audio220839.this, AudioService.class);
            i.putExtra("com.mivorio.dev681525.app699444.extra.PLAYER_TYPE", 0);
            this.bindService(i, this.playerConnection, BIND_AUTO_CREATE);
        }
        if (!this.cacheServiceBound) {
            // The bind result is stored as the flag. A failed bind leaves it false, so onStop does
            // not unbind.
            this.cacheServiceBound = this.bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, BIND_AUTO_CREATE);
        }
        // All three receivers are registered through AudioCacheService.registerAppReceiver and
        // unregistered in onStop with unregisterReceiver.
        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev681525.app699444.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev681525.app699444.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev681525.app699444.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev681525.app699444.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev681525.app699444.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                AudioCacheService.registerAppReceiver(this, this.audioServiceReceiver, filter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev681525.app699444.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev681525.app699444.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                AudioCacheService.registerAppReceiver(this, this.ringtoneReceiver, filter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev681525.app699444.Audio220839.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev681525.app699444.Audio220839.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev681525.app699444.Audio220839.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev681525.app699444.Audio220839.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev681525.app699444.Audio220839.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                AudioCacheService.registerAppReceiver(this, this.playlistManagerReceiver, filter);
            }
        }
        // Also refreshes the controls before the service connects, which leaves the seek bar
        // disabled until then.
        this.updatePlayerUi();
    }
    /**
     * Saves an expandable playlist unless the manager is already saving or expanding. It then
     * cancels the cache sync, unbinds, unregisters and stops the blinker.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Audio220839_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        // bindRequested also counts, because a bind that has not connected yet still has to be
        // undone.
        if (this.serviceBound || this.bindRequested) {
            this.unbindService(this.playerConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.cacheServiceBound) {
            this.unbindService(this.cacheConnection);
            this.cacheServiceBound = false;
        }
        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // A paused screen's blinking starts again when the player service connects on the next
        // start.
        if (this.progressBlinker != null) {
            this.progressBlinker.stop();
        }
        // The cached title and seek bar views are dropped, so the next start looks them up again.
        this.trackTitleView = null;
        this.seekBar = null;
        // Drops the spinner, so a restarted screen does not show an old one.
        this.hideRefreshSpinner();
    }
    /**
     * A swatch of -1 means no swatch. The control bar keeps its background, and only the icon
     * color is applied.
     */
    protected void onToolbarSwatchReady(int swatchColor, int iconColor) {
        if (swatchColor != -1) {
            toolbarSwatchColor = swatchColor;
            LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(toolbarSwatchColor);
            }
        }
        applyToolbarTheme(iconColor);
    }
    /**
     * Applies an icon color to every control. -1 means it is resolved from the toolbar_theme
     * attribute. indicatorColor starts equal to that color, and the themed context may turn it
     * into a separate color for the inactive indicators.
     */
    private void applyToolbarTheme(int style) {
        if (style == -1) {
            style = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if (style != 0) {
                toolbarIconColor = ThemeUtils.getToolbarColor(ThemeUtils.createThemedContext(this, style));
            }
        } else {
            toolbarIconColor = style;
        }

        indicatorColor = toolbarIconColor;
        style = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
        if (style != 0) {
            indicatorColor = ThemeUtils.getToolbarColor(ThemeUtils.createThemedContext(this, style), toolbarIconColor);
        }

        ImageView iconView = (ImageView)findViewById(R.id.play);
        if (iconView != null) {
            iconView.setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_IN);
        }
        iconView = (ImageView)findViewById(R.id.pause);
        if (iconView != null) {
            iconView.setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_IN);
        }
        // texts
        TextView textView = (TextView)Audio220839.this.findViewById(R.id.track_title);
        if(textView != null) {
            textView.setTextColor(toolbarIconColor);
        }
        textView = (TextView)Audio220839.this.findViewById(R.id.time_current);
        if(textView != null) {
            textView.setTextColor(toolbarIconColor);
        }
        // icons below texts
        ImageView imageView = (ImageView)Audio220839.this.findViewById(R.id.prev);
        if(imageView != null) {
            imageView.setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView)Audio220839.this.findViewById(R.id.next);
        if(imageView != null) {
            imageView.setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView)Audio220839.this.findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView)Audio220839.this.findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
        }
        textView = (TextView)Audio220839.this.findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(toolbarIconColor);
        }
    }
    protected void onUserLeaveHint() {
    }
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }
    /**
     * Negative positions, such as rows no longer in the adapter, are ignored.
     */
    @Override
    public final void onTrackSelected(int position) {
        if (position >= 0) {
            playTrackAt(position);
            buildAnalyticsEvent();
            getActivityTitleForAnalytics();
        }
    }
    /**
     * Builds the long-press menu for one row. Every item uses its action as the group id and the
     * row position as the item id, which is how onContextItemSelected finds both. Invalid
     * positions get no menu items.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
        if (this.playlist == null || !playlist.isValidIndex(position)) return;
        final AudioItem localAudioItem = this.playlist.getItem(position);
        if (localAudioItem != null) {
            menu.setHeaderTitle(localAudioItem.title);
            // Track info is offered only when the row has an item. The header then shows its
            // title.
            menu.add(6, position, 0, R.string.audio_context_menu_track_info);
        }
        else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // The ringtone item is offered only when hasPhoneRadio is true.
        if (this.ringtoneMenuEnabled && hasPhoneRadio()) {
            menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
        }
        if (this.notificationMenuEnabled) {
            menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (this.alarmMenuEnabled) {
            menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (this.shareMenuEnabled) {
            menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }
    /**
     * Builds the "listening to" share text for one item. Without a title it uses the uri. With a
     * title, any of artist, album and year are added in parentheses, followed by the uri when the
     * item shows one. Example: title "Song", artist "A", album "B" gives "Song (A, B)".
     */
    private String buildListeningText(AudioItem item) {
        String result = "";
        if (item != null) {
            result = item.title;
            if (result == null || result.length() <= 0) {
                if (item.uri != null && item.uri.length() > 0) {
                    result = item.uri;
                }
                else {
                    result = "";
                }
            }
            else {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean haveArtist = false;
                boolean haveAlbum = false;
                boolean haveYear = false;
                if (artist != null && artist.length() > 0) {
                    haveArtist = true;
                }
                if (album != null && album.length() > 0) {
                    haveAlbum = true;
                }
                if (year != null && year.length() > 0) {
                    haveYear = true;
                }
                if (haveArtist || haveAlbum || haveYear) {
                    result = result + " (";
                    if (haveArtist) {
                        result = result + artist;
                        if (haveAlbum) {
                            result += ", " + album;
                        }
                        if (haveYear) {
                            result += ", " + year;
                        }
                    }
                    else if (haveAlbum) {
                        result += album;
                        if (haveYear) {
                            result += ", " + year;
                        }
                    }
                    else if (haveYear) {
                        result += year;
                    }
                    result += ")";
                }
                if (item.showsUri()) {
                    if (result.length() > 0) {
                        result += " ";
                    }
                    result += item.uri;
                }
            }
        }
        // An item with neither title nor uri, or a null item, still returns the listening_to
        // string, formatted with "".
        return this.getString(R.string.listening_to, result);
    }
    /**
     * Without a refresh item the request is remembered in refreshSpinning, and onCreateOptionsMenu
     * shows the spinner later.
     */
    private void showRefreshSpinner() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.setActionView(this.refreshMenuItem, new ProgressBar(this));
            this.refreshSpinning = false;
        }
        else {
            this.refreshSpinning = true;
        }
    }
    private void hideRefreshSpinner() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.setActionView(this.refreshMenuItem, null);
        }
        this.refreshSpinning = false;
    }
    /**
     * Receives playlist manager results. A loaded or expanded playlist replaces the screen's list,
     * gets the stored modes, is synced to the player and drawn. A failed load falls back to
     * expansion.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        public final void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // Sampled before the list is replaced, so it tells whether the player was following
            // this screen's old list.
            final boolean isCurrentPlaylistPlaying =
                this.isCurrentPlaylistOnly();
            // Loaded: the stored shuffle and repeat modes override whatever the file held, and the
            // list is saved again.
            if ("com.mivorio.dev681525.app699444.Audio220839.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                Playlist.RepeatMode repeatMode = Audio220839.this.getRepeatModePref();
                Playlist.ShuffleMode playlistMode = Audio220839.this.getShuffleModePref();
                final Playlist newPlaylist = Audio220839_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    Audio220839.this.playlist = newPlaylist;
                    Audio220839.this.playlist.repeatMode = repeatMode;
                    Audio220839.this.playlist.shuffleMode = playlistMode;
                    syncPlayersPlaylist();
                    Audio220839.this.refreshAdapter();
                    Audio220839.this.updateShuffleIndicator(Audio220839.this.getShuffleModePref());
                    Audio220839.this.updateRepeatIndicator(Audio220839.this.getRepeatModePref());
                    Audio220839.this.savePlaylist();
                    if (isCurrentPlaylistPlaying) {
                        Audio220839.this.playerService.setPlaylist(Audio220839.this.playlist);
                        Audio220839.this.playerService.startPosition = 0;
                    }
                    Audio220839.this.updatePlayerUi();
                    // A paused player following this list gets the blinking time label again.
                    if (Audio220839.this.playerService != null && Audio220839.this.isCurrentPlaylistPlaying() && Audio220839.this.playerService.getState() == AudioService.PlaybackState.Paused) {
                        if (Audio220839.this.progressBlinker != null) {
                            Audio220839.this.progressBlinker.start();
                        }
                    }
                }
            }
            else if ("com.mivorio.dev681525.app699444.Audio220839.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved list: the list is rebuilt from the resources, which shows the
                // refresh spinner.
                Audio220839.this.startPlaylistExpand();
            }
            else if ("com.mivorio.dev681525.app699444.Audio220839.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {}
            else if ("com.mivorio.dev681525.app699444.Audio220839.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Expanded: same adoption as a load but without saving here, and the refresh
                // spinner is hidden even when no playlist was delivered.
                Playlist.RepeatMode repeatMode = Audio220839.this.getRepeatModePref();
                Playlist.ShuffleMode playlistMode = Audio220839.this.getShuffleModePref();
                final Playlist newPlaylist = Audio220839_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    Audio220839.this.playlist = newPlaylist;
                    Audio220839.this.playlist.repeatMode = repeatMode;
                    Audio220839.this.playlist.shuffleMode = playlistMode;
                    syncPlayersPlaylist();
                    Audio220839.this.refreshAdapter();
                    Audio220839.this.updateShuffleIndicator(Audio220839.this.getShuffleModePref());
                    Audio220839.this.updateRepeatIndicator(Audio220839.this.getRepeatModePref());
                    if (isCurrentPlaylistPlaying) {
                        Audio220839.this.playerService.setPlaylist(Audio220839.this.playlist);
                        Audio220839.this.playerService.startPosition = 0;
                    }
                }
                hideRefreshSpinner();
            }
            else if ("com.mivorio.dev681525.app699444.Audio220839.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The STATUS extra names a PlaylistStatus constant. Only ERROR_EXPANDING has an
                // effect here: it hides the spinner.
                String status = intent.getStringExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus plStatus = PlaylistStatus.valueOf(status);
                    switch (plStatus) {
                        case ERROR_EXPANDING:
                            Audio220839.this.hideRefreshSpinner();
                            break;
                        default: break;
                    }
                }
            }
        }
        /**
         * Hands this activity's playlist to the player service while keeping the service's place
         * in it. If the service already holds a list that sameAs calls the same list but isEqualTo
         * calls changed, the current index is found again in the new list. First the old index is
         * kept if in the new list it still points at the service's current item. Failing that, the
         * item is searched for by value, then by uri, and the index is set only when the result is
         * valid.
         * If sameAs reports a different list, the method returns early and the service keeps its
         * own playlist. When the service has no playlist yet, this one is handed over directly.
         */
        private void syncPlayersPlaylist() {
            Playlist newPlayerPlaylist = Audio220839.this.playlist;
            if (Audio220839.this.playerService != null && newPlayerPlaylist != null) {
                Playlist oldPlayerPlaylist = Audio220839.this.playerService.getPlaylist();
                if (oldPlayerPlaylist != null) {
                    Playlist.prepare();
                    if (!oldPlayerPlaylist.isEqualTo(Audio220839.this.playlist)) {
                        if (!oldPlayerPlaylist.isSameAs(newPlayerPlaylist)) {
                            return;
                        }
                        int matchedIndex = oldPlayerPlaylist.getCurrentIndex();
                        // Example: the player was at index 3. If the new list holds the same item
                        // at 3, index 3 is kept. Otherwise the item, or failing that its uri, is
                        // looked up, say at index 5, and that becomes current.
                        if (matchedIndex == -1 ||
                            !AudioItem.isSameItem(newPlayerPlaylist.getItem(matchedIndex),
                                    Audio220839.this.playerService.getCurrentItem())) {
                            AudioItem currentItem = Audio220839.this.playerService.getCurrentItem();
                            if (currentItem != null) {
                                matchedIndex = newPlayerPlaylist.indexOf(currentItem);
                                if (matchedIndex == -1) {
                                    matchedIndex = newPlayerPlaylist.indexOf(currentItem.uri);
                                }
                            }
                            else {
                                matchedIndex = -1;
                            }
                        }
                        if (newPlayerPlaylist.isValidIndex(matchedIndex)) {
                            newPlayerPlaylist.setCurrentIndex(matchedIndex);
                        }
                    }
                    // The new list takes over the player's playback state, so savePlaylistPosition
                    // stores the state that was playing.
                    newPlayerPlaylist.playerState = Audio220839.this.playerService.getState();
                }
                Audio220839.this.playerService.setPlaylist(newPlayerPlaylist);
                Audio220839.this.playerService.startPosition = 0;
            }
        }
        /**
         * Unlike isCurrentPlaylistPlaying, this is also true when the player has no list yet. It
         * is false only without a service or when the player holds a different list.
         */
        private boolean isCurrentPlaylistOnly() {
            boolean result = true;
            if (Audio220839.this.playerService == null) {
                result = false;
            }
            else {
                final Playlist servicesPlaylist = Audio220839.this.playerService.getPlaylist();
                if (servicesPlaylist != null) {
                    if (!servicesPlaylist.isSameAs(Audio220839.this.playlist)) {
                        result = false;
                    }
                }
            }
            return result;
        }
    }
    public class SetRingtoneReceiver extends BroadcastReceiver {
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev681525.app699444.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // Nothing to do.
            }
            else if ("com.mivorio.dev681525.app699444.SetRingtoneService.ERROR".equals(action)) {
                // Nothing to do.
            }
        }
    }
    /**
     * Posted when there is no item to fetch info for. It removes the progress dialog unless the
     * activity is finishing.
     */
    static final class NoTrackInfoRunnable implements Runnable {
        private final Audio220839 activity;
        NoTrackInfoRunnable(final Audio220839 activity) {
            this.activity = activity;
        }
        public final void run() {
            if (!this.activity.isFinishing()) {
                this.activity.removeDialog(3);
            }
        }
    }
    /**
     * Called with fetched info for a live item. It clears the fetch state, then on the handler's
     * thread removes the progress dialog, fills the info fields and shows dialog 2.
     */
    void showTrackInfo(final AudioItem item, final TrackInfo info) {
        this.infoTask = null;
        this.pendingInfoItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                public final void run() {
                    Audio220839.this.removeDialog(3);
                    // Anything other than the TrackInfo.empty() value fills the title and the
                    // shoutcast block. The empty value leaves only the item title.
                    if (info != null && info != TrackInfo.empty()) {
                        final String property = System.getProperty("line.separator");
                        if (info.getStreamTitle().length() > 0) {
                            // Example: item title "Radio" and stream title "Tune" give "Radio", a
                            // blank line, then "Tune".
                            Audio220839.this.trackInfoTitle = item.title + property + property + info.getStreamTitle();
                        }
                        else {
                            Audio220839.this.trackInfoTitle = item.title;
                        }
                        String str;
                        // A non-zero online value picks the online status text.
                        if (info.online != 0) {
                            str = Audio220839.this.getString(R.string.metadata_status_online);
                        }
                        else {
                            str = Audio220839.this.getString(R.string.metadata_status_offline);
                        }
                        // The shoutcast block has five lines: status, current and unique
                        // listeners, peak listeners, maximum listeners and bitrate, each from its
                        // own format string.
                        Audio220839.this.trackInfoShoutcast =
                            str + property + Audio220839.this.getString(R.string.metadata_current_listeners,
                                new Object[] { info.currentListeners, info.uniqueListeners }) + property + Audio220839.this.getString(R.string.metadata_peak_listeners, new Object[] { info.peakListeners }) + property + Audio220839.this.getString(R.string.metadata_max_listeners, new Object[] { info.maxListeners }) + property + Audio220839.this.getString(R.string.metadata_bitrate, new Object[] { info.bitrate });
                    }
                    else {
                        Audio220839.this.trackInfoTitle = item.title;
                        Audio220839.this.trackInfoShoutcast = "";
                    }
                    // Live items have no artist, album or year here. Blank values hide those
                    // sections, and the scroll offset starts at the top.
                    Audio220839.this.trackInfoArtist = "";
                    Audio220839.this.trackInfoAlbum = "";
                    Audio220839.this.trackInfoYear = "";
                    Audio220839.this.trackInfoDescription = item.description;
                    Audio220839.this.trackInfoScrollY = 0;
                    Audio220839.this.showingTrackInfo = true;
                    Audio220839.this.showDialog(2);
                    Audio220839.this.isNewStatus(item.uri);
                }
            });
        }
    }
}
