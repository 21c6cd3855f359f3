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
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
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

public class Audio220880
extends MivorioActivity
implements View.OnClickListener, TrackListAdapter.TrackSelectListener, TrackListAdapter.TrackContextMenuListener
{
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Turns AudioService broadcasts into updates of this screen's title, seek bar, time labels,
     * play/pause buttons and list rows. It is registered in onStart through
     * AudioCacheService.registerAppReceiver and unregistered in onStop, so it only runs while the
     * activity is started. It reacts to STATE_CHANGED, POSITION_CHANGED, NOW_PLAYING_TEXT_CHANGED
     * and ERROR; TRACK_CHANGED reaches it but changes nothing.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String string = intent.getAction();
            // Every action is dropped while no service is bound or the service is playing a
            // different playlist, as judged by isSameAs, so these controls never show another
            // list's progress.
            if (!Audio220880.this.isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.mivorio.dev681525.app699444.broadcast.STATE_CHANGED".equals(string)) {
                String state = intent.getStringExtra("com.mivorio.dev681525.app699444.extra.STATE");
                intent.getIntExtra("com.mivorio.dev681525.app699444.extra.PLAYER_TYPE", 0);
                // valueOf maps the STATE extra to a PlaybackState constant; a missing extra throws
                // NullPointerException and an unknown name throws IllegalArgumentException, and
                // either escapes onReceive.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // A track is starting: the title is refreshed from the service, the pause
                    // button is shown even before sound begins, any pause blinking ends, and the
                    // position goes back to 0 and 0:00.
                    case Preparing: {
                        if (Audio220880.this.audioService != null) {
                            Audio220880.this.setTrackTitle(Audio220880.this.audioService.getTrackTitle());
                        }
                        Audio220880.this.updatePlayPauseButtons(true);
                        Audio220880.this.stopBlinking();
                        if (Audio220880.this.seekBar != null) {
                            Audio220880.this.seekBar.setProgress(0);
                        }
                        Audio220880.this.setCurrentTimeText("0:00");
                        break;
                    }
                    // The title is cleared only when it does not already read the no_track string,
                    // so a screen that shows no_track keeps it after a stop.
                    case Stopped: {
                        Audio220880.this.resetSeekBar();
                        Audio220880.this.updatePlayPauseButtons(false);
                        Audio220880.this.stopBlinking();
                        if (Audio220880.this.statusText != null
                                && !Audio220880.this.statusText.equals(Audio220880.this.getString(R.string.no_track))) {
                            Audio220880.this.setTrackTitle("");
                        }
                        break;
                    }
                    // updatePlaybackUi re-reads duration and position from the service and, while
                    // playing, schedules seekUpdater, which keeps the seek bar moving once a
                    // second.
                    case Playing: {
                        Audio220880.this.updatePlaybackUi();
                        Audio220880.this.updatePlayPauseButtons(true);
                        Audio220880.this.stopBlinking();
                        break;
                    }
                    // Paused keeps the position shown but starts the blinker, which toggles the
                    // current-time label until a Preparing, Stopped or Playing state calls
                    // stopBlinking.
                    case Paused: {
                        Audio220880.this.updatePlayPauseButtons(false);
                        Audio220880.this.startBlinking();
                        break;
                    }
                    default:
                        break;
                }
                // Rows are redrawn after every state change so the adapter can show the new state
                // on the current track's row; the other actions return before reaching this point.
                RecyclerView.Adapter adapter = Audio220880.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.mivorio.dev681525.app699444.broadcast.POSITION_CHANGED".equals(string)) {
                if (Audio220880.this.seekBar == null) return;
                // The extra is applied to the seek bar unchanged, so it shares the units of the
                // bar's maximum, which updatePlaybackUi takes from getDuration; a missing extra
                // moves the bar to 0. Nothing is shown while the bar reference is null, as it is
                // after onStop.
                int seekPosition = intent.getIntExtra("com.mivorio.dev681525.app699444.extra.SEEK_POSITION", 0);
                Audio220880.this.seekBar.setProgress(seekPosition);
                Audio220880.this.setCurrentTimeText(TimeFormatter.format(seekPosition));
                return;
            }
            if ("com.mivorio.dev681525.app699444.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(string)) {
                string = intent.getStringExtra("com.mivorio.dev681525.app699444.extra.NOW_PLAYING_TEXT");
                // An empty or missing text shows the no_track string. A non-empty text is blanked
                // when the service is Stopped and the title is not already no_track, matching the
                // Stopped case above; for example a stopped service announcing a title leaves the
                // title line empty.
                if (string != null && string.length() != 0) {
                    if (Audio220880.this.audioService != null
                            && Audio220880.this.audioService.getState() == AudioService.PlaybackState.Stopped
                            && Audio220880.this.statusText != null
                            && !Audio220880.this.statusText.equals(Audio220880.this.getString(R.string.no_track))) {
                        string = "";
                    }
                } else {
                    string = Audio220880.this.getString(R.string.no_track);
                }
                Audio220880.this.setTrackTitle(string);
                return;
            }
            // Only an ERROR broadcast that carries an ERROR_MESSAGE extra reaches setTrackTitle,
            // which shows the message in place of the track title; TRACK_CHANGED and an ERROR
            // without a message end here with no effect.
            if (!"com.mivorio.dev681525.app699444.broadcast.TRACK_CHANGED".equals(string) && "com.mivorio.dev681525.app699444.broadcast.ERROR".equals(string) && (string = intent.getStringExtra("com.mivorio.dev681525.app699444.extra.ERROR_MESSAGE")) != null) {
                Audio220880.this.setTrackTitle(string);
            }
        }
    }

    /**
     * Brings AudioCacheService's per-URI records in line with the files on disk and with what the
     * service is playing, off the main thread. It is created and started in
     * cacheServiceConnection.onServiceConnected after selectCache, with activity assigned before
     * execute because doInBackground reads every field through it, and onStop cancels it. The
     * Boolean result tells onPostExecute whether any record changed and the list must be redrawn.
     */
    final class CacheCheckTask extends AsyncTask<Object, Integer, Boolean> {
        Audio220880 activity;

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final Boolean doInBackground(Object... params) {
            boolean changed;
            // Without both a playlist and a bound cache service there is nothing to compare, so
            // the task reports no change.
            if (this.activity.playlist != null && this.activity.audioCacheService != null) {
                // Storage availability and the auto-download setting are read once per run and
                // applied to every item.
                boolean cacheAvailable = CachePolicy.isCacheStorageAvailable();
                boolean autoDownload = CachePolicy.isAutoDownloadEnabled();
                if (this.activity.audioService != null) {
                    // When the service plays another list, the current item is AudioItem.empty(),
                    // so isCurrent below is tested against an empty item instead of a track from
                    // some other playlist.
                    boolean sameList = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
                    AudioItem currentItem = sameList ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                    int size = this.activity.playlist.size();
                    changed = false;
                    // The loop checks isCancelled before each item, so cancel(true) from onStop
                    // ends the scan between items; a cancelled task never redraws the list, which
                    // onPostExecute also checks.
                    for (int i = 0; i < size && !this.isCancelled(); i++) {
                        AudioItem audioItem = this.activity.playlist.getItem(i);
                        if (audioItem == null) continue;
                        String uri = audioItem.uri;
                        boolean isCurrent = audioItem.matches(currentItem);
                        if (this.activity.audioCacheService.hasItem(uri)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(uri);
                            // A record marked downloaded is reset when cache storage is
                            // unavailable or no file exists at the cache path. Example: a cached
                            // track whose file was deleted gets downloaded set to false and
                            // changed set to true, so the list is redrawn.
                            if (cacheItem.downloaded && !(cacheAvailable && this.activity.isCachedFileAvailable(uri))) {
                                this.activity.audioCacheService.setDownloaded(uri, false);
                                changed = true;
                            }
                            CacheItem.Status status = cacheItem.status;
                            // With auto-download on, QUEUED entries are sent to download only when
                            // the item is remote and not a live stream; when this branch is taken
                            // the status test below is skipped.
                            if (autoDownload && status == CacheItem.Status.QUEUED) {
                                if (audioItem.isRemote() && !audioItem.source.isLive()) {
                                    this.activity.audioCacheService.download(audioItem.uri, false, false);
                                }
                            } else if ((status == CacheItem.Status.PLAYING || status == CacheItem.Status.STREAMING) && (!sameList || !isCurrent)) {
                                this.activity.audioCacheService.setStatus(uri, CacheItem.Status.STOPPED);
                                changed = true;
                            }
                        }
                        // The current track's status is then set from the service whether or not
                        // it had a cache record: STREAMING or PLAYING while playing, PAUSED while
                        // paused, untouched otherwise. These writes set changed even when the
                        // status was already the same, so a playing or paused current track always
                        // causes a redraw.
                        if (sameList && isCurrent) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setStatus(uri, CacheItem.Status.STREAMING);
                                    changed = true;
                                } else {
                                    this.activity.audioCacheService.setStatus(uri, CacheItem.Status.PLAYING);
                                    changed = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setStatus(uri, CacheItem.Status.PAUSED);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a bound AudioService there is no current track to compare, so only
                    // the missing-file check runs and statuses are left as they are.
                    int size = this.activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < size && !this.isCancelled(); i++) {
                        AudioItem audioItem = this.activity.playlist.getItem(i);
                        if (audioItem == null) continue;
                        String uri = audioItem.uri;
                        if (this.activity.audioCacheService.hasItem(uri) && this.activity.audioCacheService.getItem(uri).downloaded && !(cacheAvailable && this.activity.isCachedFileAvailable(uri))) {
                            this.activity.audioCacheService.setDownloaded(uri, false);
                            changed = true;
                        }
                    }
                }
            } else {
                if (this.activity.playlist != null) {
                    AudioCacheService service = this.activity.audioCacheService;
                }
                changed = false;
            }
            return new Boolean(changed);
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            // The adapter is redrawn only for an uncancelled run that changed at least one record,
            // and only while the list view exists.
            if (!this.isCancelled() && result && this.activity.recyclerView != null) {
                RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Handles the replies of Audio220880_PlaylistManager. PLAYLIST_LOADED installs the loaded
     * list, PLAYLIST_NOT_LOADED falls back to expanding the list from resources, PLAYLIST_EXPANDED
     * installs the expanded list and stops the refresh spinner, and an ERROR whose status is
     * ERROR_EXPANDING stops the spinner too; PLAYLIST_SAVED leads to no action.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String string = intent.getAction();
            if ("com.mivorio.dev681525.app699444.Audio220880.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(string)) {
                // This is judged against the old playlist, before it is replaced: true when the
                // service has no playlist or one that isSameAs the old list, false when no service
                // is bound or it holds another list. When true, the block below also gives the
                // service the new list and resets its start position.
                boolean serviceHasMatchingPlaylist = true;
                if (Audio220880.this.audioService == null
                        || Audio220880.this.audioService.getPlaylist() != null && !Audio220880.this.audioService.getPlaylist().isSameAs(Audio220880.this.playlist)) {
                    serviceHasMatchingPlaylist = false;
                }
                // The modes come from shared preferences and overwrite the ones stored in the
                // loaded list, so the user's current shuffle and repeat choice survives a reload.
                Playlist.RepeatMode repeatMode = Audio220880.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Audio220880.this.getShuffleMode();
                // The manager leaves its result in this static slot, which expandPlaylist and
                // savePlaylist also write; a null result leaves the current list and the UI
                // untouched.
                Playlist loaded = Audio220880_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    Audio220880.this.playlist = loaded;
                    Audio220880.this.playlist.repeatMode = repeatMode;
                    Audio220880.this.playlist.shuffleMode = shuffleMode;
                    // syncServicePlaylist moves the new list's current index to the track the
                    // service is playing before the adapter is refreshed, so the adapter receives
                    // a list whose current index already matches playback; savePlaylist then
                    // writes the list with the modes just applied.
                    Audio220880.this.syncServicePlaylist(Audio220880.this.playlist);
                    Audio220880.this.refreshTrackList();
                    Audio220880.this.updateModeIndicators();
                    Audio220880.this.savePlaylist();
                    if (serviceHasMatchingPlaylist) {
                        Audio220880.this.audioService.setPlaylist(Audio220880.this.playlist);
                        Audio220880.this.audioService.startPosition = 0;
                    }
                    Audio220880.this.updatePlaybackUi();
                    // updatePlaybackUi never starts blinking, so a paused service playing this
                    // list needs the blinker restarted here.
                    if (Audio220880.this.audioService != null && Audio220880.this.isPlayingCurrentPlaylist()
                            && Audio220880.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                        Audio220880.this.startBlinking();
                    }
                }
                return;
            }
            if ("com.mivorio.dev681525.app699444.Audio220880.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(string)) {
                // No saved list could be used, so the list is rebuilt from the resource arrays;
                // expandPlaylist starts the spinner and PLAYLIST_EXPANDED or an ERROR_EXPANDING
                // status stops it.
                Audio220880.this.expandPlaylist();
                return;
            }
            if ("com.mivorio.dev681525.app699444.Audio220880.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(string)) {
                // Same steps as PLAYLIST_LOADED except that nothing is saved here, since the
                // EXPAND request already asked the manager to save after expanding, and the
                // playback UI and blinker are not refreshed. The spinner stops even when the slot
                // holds no list.
                boolean serviceHasMatchingPlaylist = true;
                if (Audio220880.this.audioService == null
                        || Audio220880.this.audioService.getPlaylist() != null && !Audio220880.this.audioService.getPlaylist().isSameAs(Audio220880.this.playlist)) {
                    serviceHasMatchingPlaylist = false;
                }
                Playlist.RepeatMode repeatMode = Audio220880.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Audio220880.this.getShuffleMode();
                Playlist expanded = Audio220880_PlaylistManager.getCurrentPlaylist();
                if (expanded != null) {
                    Audio220880.this.playlist = expanded;
                    Audio220880.this.playlist.repeatMode = repeatMode;
                    Audio220880.this.playlist.shuffleMode = shuffleMode;
                    Audio220880.this.syncServicePlaylist(Audio220880.this.playlist);
                    Audio220880.this.refreshTrackList();
                    Audio220880.this.updateModeIndicators();
                    if (serviceHasMatchingPlaylist) {
                        Audio220880.this.audioService.setPlaylist(Audio220880.this.playlist);
                        Audio220880.this.audioService.startPosition = 0;
                    }
                }
                Audio220880.this.stopRefreshAnimation();
                return;
            }
            // Only ERROR broadcasts with a STATUS extra are examined; valueOf throws
            // IllegalArgumentException for a status name that is not a PlaylistStatus constant.
            if (!"com.mivorio.dev681525.app699444.Audio220880.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(string) && "com.mivorio.dev681525.app699444.Audio220880.PlaylistManager.broadcast.ERROR".equals(string) && (string = intent.getStringExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.STATUS")) != null) {
                switch (PlaylistStatus.valueOf(string)) {
                    case ERROR_EXPANDING: {
                        Audio220880.this.stopRefreshAnimation();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String string = intent.getAction();
            if ("com.mivorio.dev681525.app699444.SetRingtoneService.RINGTONE_SET".equals(string)) return;
            if ("com.mivorio.dev681525.app699444.SetRingtoneService.ERROR".equals(string)) return;
        }
    }

    private static boolean initialized = true;
    private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();
    private int toolbarColor;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing; the receivers
     * compare it with the no_track string, and it is saved as StatusText across recreation.
     */
    private String statusText;
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Set from bindService's return value in onStart and to true on connect; onStop unbinds only
     * when it is set, and onServiceDisconnected clears it.
     */
    private boolean cacheServiceBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private CacheCheckTask cacheCheckTask;
    private View trackInfoView;
    /**
     * Content of the track details dialog (id 2): setTrackInfo fills these strings,
     * onPrepareDialog shows each non-empty one, and onSaveInstanceState and onCreate carry them
     * and the scroll offset across recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose details the progress dialog (id 3) is fetching; onPrepareDialog reads it to
     * start the fetch, and showTrackInfoDialog or a cancel clears it. A non-null value after a
     * restore makes onCreate load the playlist with a maximum age of 0.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Running details fetch; the progress dialog's cancel listener and onDestroy cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * A live item whose URI equals this string is not new to isNewHtml, so dialog 3 shows empty
     * stream details for it instead of fetching them; the value is saved and restored under the
     * LastBad7Html key.
     */
    volatile String lastBadHtml;
    /**
     * True when Playlist.hasTrackFiles finds track files in the resource arrays; it selects
     * loading through the manager over building the list directly, and gates saving in onStop and
     * reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Request to start the first track once both the list and the service are ready;
     * onServiceConnected and refreshTrackList each consume and clear it, and onCreate resets it to
     * false.
     */
    private boolean autoPlayPending;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh action's menu item, null until onCreateOptionsMenu runs and whenever the menu
     * has no refresh action.
     */
    private MenuItem refreshMenuItem;
    /**
     * True when the spinner was requested while no refresh menu item existed; onCreateOptionsMenu
     * starts the spinner once the item is found, and the flag is saved across recreation.
     */
    private boolean refreshProgressVisible;
    /**
     * Whether the options menu keeps the refresh item; onCreate sets it from playlistExpandable,
     * or restores it from the bundle.
     */
    private boolean needRefreshAction;
    /**
     * True while the details dialog (id 2) is meant to be visible; the dialog's OK and cancel
     * clear it, and onPrepareDialog fills the views only when it is set.
     */
    boolean showingTrackInfo;
    /**
     * The list this screen shows. onServiceConnected may replace it with the very instance the
     * service plays, so index and mode changes made here can then affect playback directly.
     */
    private Playlist playlist;
    private AudioCacheData playlistLoader;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * -1 means not yet resolved; onCreate fills it from AppInfo.getAccentColor.
     */
    int accentColor = -1;
    /**
     * Pending sound request, -1 when none: 1 ringtone, 2 notification sound, 3 alarm, matching the
     * context menu groups and the permission request codes. Together with pendingTrackPosition it
     * carries the request through the write-settings screen or the permission prompt.
     */
    private int pendingPermissionRequest = -1;
    private int pendingTrackPosition = -1;
    /**
     * Read from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Tints for the player controls; the constructor's starting values are replaced by
     * applyToolbarColors in onCreate and again when the toolbar swatch is ready.
     */
    private int primaryIconColor;
    private int secondaryIconColor;
    /**
     * serviceBound is true from onServiceConnected until disconnect or onStop; serviceBinding is
     * true from bindService until onStop, so onStop also unbinds a connection that never
     * completed.
     */
    private boolean serviceBound;
    private boolean serviceBinding;
    /**
     * Feature switches for the context and options menu entries; the constructor sets all of them
     * to true.
     */
    private boolean ringtoneEnabled;
    private boolean notificationSoundEnabled;
    private boolean alarmSoundEnabled;
    private boolean shareEnabled;
    private boolean shareMenuEnabled;
    /**
     * Blinker phase: true means the next tick shows the current-time label, false means it hides
     * it.
     */
    private boolean blinkOn;
    /**
     * Created in the constructor, so it posts to the thread that built the activity; dialog
     * changes that follow a details fetch are posted through it.
     */
    private final Handler handler;
    /**
     * Display rotation recorded at the end of onCreate; -1 until then.
     */
    private int displayRotation;
    private ServiceConnection serviceConnection;
    private ServiceConnection cacheServiceConnection;
    private RepeatingTimer blinker;
    private Runnable seekUpdater;
    private static final String CACHE_FILENAME = "Audio220880_cache.dat";

    /**
     * Sets the default flags and builds the two service connections, the blinker and the seek
     * updater as anonymous classes bound to this instance, so they can later be passed to
     * bindService, RepeatingTimer and postDelayed.
     */
    public Audio220880() {
        this.primaryIconColor = -536870913;
        this.secondaryIconColor = -536870913;
        this.serviceBound = false;
        this.serviceBinding = false;
        this.ringtoneEnabled = true;
        this.notificationSoundEnabled = true;
        this.alarmSoundEnabled = true;
        this.shareEnabled = true;
        this.shareMenuEnabled = true;
        this.blinkOn = false;
        this.handler = new Handler();
        this.displayRotation = -1;
        this.serviceConnection = new ServiceConnection(){

            @Override
            public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // The binder is this app's ServiceBinder, whose service reference yields the
                // AudioService; the UI is refreshed at once because playback may already be
                // running when the screen binds.
                Audio220880.this.audioService = (AudioService)((ServiceBinder)iBinder).service.get();
                Audio220880.this.serviceBound = true;
                Audio220880.this.updatePlaybackUi();
                if (Audio220880.this.audioService.getState() == AudioService.PlaybackState.Paused) {
                    Audio220880.this.startBlinking();
                }
                // Reconciles the two lists: a non-empty service list that isSameAs ours replaces
                // ours, so both share one instance and one current index; an empty or missing
                // service list is replaced by ours without starting playback; a non-empty service
                // list for another playlist leaves both unchanged. Example: returning to this
                // screen while its list plays keeps the playing track as the list's current item.
                if (Audio220880.this.playlist != null && Audio220880.this.audioService != null) {
                    Playlist playlist = Audio220880.this.audioService.getPlaylist();
                    if (playlist != null && playlist.size() != 0) {
                        if (Audio220880.this.playlist.isSameAs(playlist)) {
                            Audio220880.this.playlist = playlist;
                            Audio220880.this.audioService.startPosition = 0;
                            Audio220880.this.audioService.setAutoPlay(false);
                            // The adapter is switched to the adopted instance as well, so the rows
                            // and playback read the same list.
                            TrackListAdapter adapter = (TrackListAdapter)Audio220880.this.recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.setPlaylist(playlist);
                            }
                        }
                    } else {
                        Audio220880.this.audioService.setPlaylist(Audio220880.this.playlist);
                        Audio220880.this.audioService.startPosition = 0;
                        Audio220880.this.audioService.setAutoPlay(false);
                    }
                    // A pending auto-play runs only after the playlist has been handed over,
                    // because playTrackAt needs a bound service to start anything.
                    if (Audio220880.this.autoPlayPending) {
                        Audio220880.this.playTrackAt(0);
                        Audio220880.this.autoPlayPending = false;
                    }
                }
                Audio220880.this.updateModeIndicators();
            }

            @Override
            public final void onServiceDisconnected(ComponentName componentName) {
                Audio220880.this.serviceBound = false;
            }
        };
        this.cacheServiceConnection = new ServiceConnection(){

            @Override
            public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // selectCache points the cache service at this screen's cache file before
                // CacheCheckTask starts querying it.
                Audio220880.this.audioCacheService = (AudioCacheService)((ServiceBinder)iBinder).service.get();
                Audio220880.this.cacheServiceBound = true;
                Audio220880.this.audioCacheService.selectCache(CACHE_FILENAME);
                Audio220880.this.cacheCheckTask = Audio220880.this.new CacheCheckTask();
                Audio220880.this.cacheCheckTask.activity = Audio220880.this;
                Audio220880.this.cacheCheckTask.execute();
            }

            @Override
            public final void onServiceDisconnected(ComponentName componentName) {
                Audio220880.this.cacheServiceBound = false;
                Audio220880.this.playlistLoader = null;
            }
        };
        // Toggles the current time label to make it blink while paused
        this.blinker = new RepeatingTimer(new Runnable(){

            // Each tick flips the label: with blinkOn false it becomes invisible and blinkOn turns
            // true, and the next tick makes it visible again. Example: after start, tick 1 hides,
            // tick 2 shows, tick 3 hides. Nothing happens before the label has been looked up.
            @Override
            public final void run() {
                boolean nextBlinkOn = false;
                if (Audio220880.this.currentTimeView == null) return;
                if (Audio220880.this.blinkOn) {
                    Audio220880.this.currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    Audio220880.this.currentTimeView.setVisibility(View.INVISIBLE);
                }
                if (!Audio220880.this.blinkOn) {
                    nextBlinkOn = true;
                }
                Audio220880.this.blinkOn = nextBlinkOn;
            }
        });
        // Runs on the main thread through the seek bar's postDelayed. It copies the service
        // position into the bar and label, then reposts itself after 1000 ms for as long as the
        // service reports playing, so the first run after playback stops ends the chain. A
        // position of -1 shows 0:00.
        this.seekUpdater = new Runnable(){

            @Override
            public final void run() {
                if (Audio220880.this.audioService == null) return;
                if (Audio220880.this.seekBar == null) {
                    return;
                }
                int position = Audio220880.this.audioService.getPosition();
                if (position != -1) {
                    Audio220880.this.seekBar.setProgress(position);
                    Audio220880.this.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    Audio220880.this.seekBar.setProgress(position);
                    Audio220880.this.setCurrentTimeText("0:00");
                }
                if (!Audio220880.this.audioService.isPlaying()) return;
                Audio220880.this.seekBar.postDelayed(Audio220880.this.seekUpdater, 1000L);
            }
        };
    }

    /**
     * Builds the share text for one item: the title, then a parenthesised, comma-separated list of
     * whichever of artist, album and year are non-empty, then the URI when showsUri is set, all
     * passed to the listening_to format string. Example: title Song, no artist, album LP, year
     * 1999 gives Song (LP, 1999). Without a title the bare URI is used, and without either an
     * empty string.
     */
    private String getNowPlayingText(AudioItem audioItem) {
        String string;
        if (audioItem != null) {
            string = audioItem.title;
            if (string != null && string.length() > 0) {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String details = string + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    string = details + ")";
                }
                // The URI is appended only in the titled branch; an untitled item already uses the
                // URI as its whole text.
                if (audioItem.showsUri()) {
                    if (string.length() > 0) {
                        string = string + " ";
                    }
                    string = string + audioItem.uri;
                }
            } else {
                String uri = audioItem.uri;
                if (uri != null && uri.length() > 0) {
                    string = audioItem.uri;
                } else {
                    string = "";
                }
            }
        } else {
            string = "";
        }
        return this.getString(R.string.listening_to, string);
    }

    /**
     * Second step of setting a sound. The request code and track are stored first because the
     * permission prompt answers later in onRequestPermissionsResult, which reads
     * pendingTrackPosition. With WRITE_EXTERNAL_STORAGE already granted (0 is PERMISSION_GRANTED)
     * the sound is set at once and the pending values cleared; otherwise the system prompt is
     * shown, preceded by an explanatory dialog when Android asks for a rationale.
     */
    private void setRingtoneWithPermission(int requestCode, int position) {
        this.pendingPermissionRequest = requestCode;
        this.pendingTrackPosition = position;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                this.showPermissionDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener(){

                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // -1 is BUTTON_POSITIVE, which makes the real request with the stored
                        // code; -2 is BUTTON_NEGATIVE, and it and any other value drop the pending
                        // request.
                        switch (which) {
                            case -2: {
                                Audio220880.this.pendingPermissionRequest = -1;
                                Audio220880.this.pendingTrackPosition = -1;
                                break;
                            }
                            case -1: {
                                ActivityCompat.requestPermissions(Audio220880.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Audio220880.this.pendingPermissionRequest);
                                break;
                            }
                            default: {
                                Audio220880.this.pendingPermissionRequest = -1;
                                Audio220880.this.pendingTrackPosition = -1;
                                break;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener(){

                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Audio220880.this.pendingPermissionRequest = -1;
                        Audio220880.this.pendingTrackPosition = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
            }
        } else {
            // Request codes 1, 2 and 3 become RingtoneManager types here; the alarm type's value
            // is 4, not 3.
            switch (requestCode) {
                case 1: {
                    this.setAudioAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case 2: {
                    this.setAudioAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case 3: {
                    this.setAudioAsSound(position, RingtoneManager.TYPE_ALARM);
                    break;
                }
                default:
                    break;
            }
            this.pendingPermissionRequest = -1;
            this.pendingTrackPosition = -1;
        }
    }

    /**
     * Asks Audio220880_PlaylistManager to read the saved list from Audio220880_playlist.json,
     * passing maxAgeMillis as its maximum age; onCreate passes 86,400,000 ms (24 hours) or 0, and
     * onRestart 86,400,000. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED at
     * PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev681525.app699444.Audio220880.PlaylistManager.action.LOAD", null, this, Audio220880_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.FILENAME", "Audio220880_playlist.json");
        intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Fills the details dialog fields for one item. With a TrackInfo other than null or the
     * TrackInfo.empty() instance, the title gets the stream title after a blank line, and the
     * Shoutcast block lists online state, listener counts, peak, maximum and bitrate on separate
     * lines. Example: item Radio One with stream title Song gives Radio One, two line separators,
     * then Song. Artist, album and year are always set empty, so onPrepareDialog hides those
     * sections.
     */
    private void setTrackInfo(AudioItem audioItem, TrackInfo trackInfo) {
        if (trackInfo != null && trackInfo != TrackInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (trackInfo.getStreamTitle().length() > 0) {
                this.trackInfoTitle = audioItem.title + lineSeparator + lineSeparator + trackInfo.getStreamTitle();
            } else {
                this.trackInfoTitle = audioItem.title;
            }
            this.trackInfoShoutcast = new StringBuilder()
                    .append(trackInfo.online != 0
                    ? this.getString(R.string.metadata_status_online)
                    : this.getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(this.getString(R.string.metadata_current_listeners,
                    trackInfo.currentListeners, trackInfo.uniqueListeners)).append(lineSeparator)
                    .append(this.getString(R.string.metadata_peak_listeners,
                    trackInfo.peakListeners)).append(lineSeparator)
                    .append(this.getString(R.string.metadata_max_listeners,
                    trackInfo.maxListeners)).append(lineSeparator)
                    .append(this.getString(R.string.metadata_bitrate,
                    trackInfo.bitrate)).toString();
        } else {
            this.trackInfoTitle = audioItem.title;
            this.trackInfoShoutcast = "";
        }
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = audioItem.description;
    }

    /**
     * Final step of a details request. The task and pending item are cleared at once, so a save or
     * cancel no longer treats a fetch as running; the dialog swap is posted to the handler's
     * thread, where progress dialog 3 is removed and details dialog 2 shown.
     */
    void showTrackInfoDialog(final AudioItem audioItem, final TrackInfo trackInfo) {
        this.trackInfoTask = null;
        this.pendingTrackInfoItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable(){

                @Override
                public final void run() {
                    Audio220880.this.removeDialog(3);
                    // showingTrackInfo must be true before showDialog(2), because onPrepareDialog
                    // fills the views only when it is set; the scroll offset is reset so new
                    // details start at the top.
                    Audio220880.this.setTrackInfo(audioItem, trackInfo);
                    Audio220880.this.trackInfoScrollY = 0;
                    Audio220880.this.showingTrackInfo = true;
                    Audio220880.this.showDialog(2);
                    Audio220880.this.isNewHtml(audioItem.uri);
                }
            });
        }
    }

    /**
     * SHUFFLE keeps whatever icon is shown and only switches it to the primary tint; SEQUENTIAL
     * and any other value reset the shuffle icon and use the secondary tint. A layout without the
     * indicator makes this a no-op.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton imageButton = (ImageButton)this.findViewById(R.id.indicator_shuffle);
        if (imageButton == null) return;
        switch (mode) {
            case SEQUENTIAL: {
                imageButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                imageButton.setColorFilter(this.secondaryIconColor, PorterDuff.Mode.SRC_IN);
                break;
            }
            case SHUFFLE: {
                imageButton.setColorFilter(this.primaryIconColor, PorterDuff.Mode.SRC_IN);
                break;
            }
            default: {
                imageButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                imageButton.setColorFilter(this.secondaryIconColor, PorterDuff.Mode.SRC_IN);
                break;
            }
        }
    }

    /**
     * Applies a shuffle mode to this screen's list, to the service's list and to the PLAYLIST_MODE
     * preference that getShuffleMode reads. Switching to SHUFFLE reorders this list at once;
     * SEQUENTIAL only changes the mode field.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
                // The rows show the new order at once, so a tap plays the track it names.
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        Playlist playlist = this.audioService != null ? this.audioService.getPlaylist() : null;
        if (playlist != null) {
            playlist.shuffleMode = mode;
            // The service's list is reshuffled only when it does not match this screen's list, so
            // a list shared with the service is not shuffled a second time; with no playlist on
            // this screen it is always shuffled.
            if (mode == Playlist.ShuffleMode.SHUFFLE && (this.playlist != null ? !playlist.matches(this.playlist) : true)) {
                playlist.shuffle();
            }
        }
        this.updateShuffleIndicator(mode);
        SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev681525.app699444.AudioActivity", 0);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        // The indicator button passes a toast text; the options menu passes null and shows no
        // toast.
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * ONE_TRACK shows the repeat-one icon; ONE_TRACK and ALL_TRACKS use the primary tint, while
     * OFF and any other value show the plain repeat icon in the secondary tint.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView imageView = (ImageView)this.findViewById(R.id.indicator_repeat);
        if (imageView == null) return;
        switch (mode) {
            case OFF: {
                imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                imageView.setColorFilter(this.secondaryIconColor, PorterDuff.Mode.SRC_IN);
                break;
            }
            case ONE_TRACK: {
                imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                imageView.setColorFilter(this.primaryIconColor, PorterDuff.Mode.SRC_IN);
                break;
            }
            case ALL_TRACKS: {
                imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                imageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                imageView.setColorFilter(this.primaryIconColor, PorterDuff.Mode.SRC_IN);
                break;
            }
            default: {
                imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                imageView.setColorFilter(this.secondaryIconColor, PorterDuff.Mode.SRC_IN);
                break;
            }
        }
    }

    /**
     * Pushes the mode to the service first, then to this list, the indicator and the REPEAT_MODE
     * preference that getRepeatMode reads; both lists get the same value even when they are one
     * instance.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = mode;
        }
        this.updateRepeatIndicator(mode);
        SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev681525.app699444.AudioActivity", 0);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by its which argument; dismissing
     * with back or an outside touch goes to the cancel listener instead.
     */
    private void showPermissionDialog(String string, DialogInterface.OnClickListener onClickListener, DialogInterface.OnCancelListener onCancelListener) {
        new AlertDialog.Builder(this).setMessage(string).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
    }

    /**
     * The pause button replaces play only when the service is playing this screen's list; for any
     * other state, or another list, play is shown. Buttons are looked up lazily and each is
     * skipped when absent from the layout.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && this.isPlayingCurrentPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called on CacheCheckTask's background thread. False for a null or empty URI or with no cache
     * service; otherwise true only when a file exists at the path the cache service gives for the
     * URI.
     */
    private boolean isCachedFileAvailable(String string) {
        return this.audioCacheService != null && string != null && string.length() > 0 && new File(this.audioCacheService.getFilePath(string)).exists();
    }

    /**
     * A null URI is never new; any other URI is new unless it equals lastBadHtml, so a null
     * lastBadHtml makes every URI new.
     */
    private boolean isNewHtml(String string) {
        return string != null && !string.equals(this.lastBadHtml);
    }

    /**
     * First step of setting a sound when the app may not write system settings. The request and
     * track are stored, an explanation is shown, and OK opens the system MANAGE_WRITE_SETTINGS
     * screen for this package with request code 50, which onActivityResult picks up. Cancel or
     * dismissal clears the pending request.
     */
    private void requestWriteSettingsPermission(int requestCode, int position) {
        this.pendingPermissionRequest = requestCode;
        this.pendingTrackPosition = position;
        this.showPermissionDialog(this.getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener(){

            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case -2: {
                        Audio220880.this.pendingPermissionRequest = -1;
                        Audio220880.this.pendingTrackPosition = -1;
                        break;
                    }
                    case -1: {
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.mivorio.dev681525.app699444"));
                        Audio220880.this.startActivityForResult(intent, 50);
                        break;
                    }
                    default: {
                        Audio220880.this.pendingPermissionRequest = -1;
                        Audio220880.this.pendingTrackPosition = -1;
                        break;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener(){

            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                Audio220880.this.pendingPermissionRequest = -1;
                Audio220880.this.pendingTrackPosition = -1;
            }
        });
    }

    /**
     * Aligns a newly loaded or expanded list with what the service is playing, then makes the
     * service play from it. If the service already holds a list that neither isEqualTo
     * this.playlist nor isSameAs the argument, the method returns without touching the service;
     * with no service list the argument is simply handed over.
     */
    private void syncServicePlaylist(Playlist playlist) {
        if (this.audioService != null && playlist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service list equals this.playlist no index search is needed; only the
                // player state is copied.
                if (!servicePlaylist.isEqualTo(this.playlist)) {
                    if (!servicePlaylist.isSameAs(playlist)) {
                        return;
                    }
                    // The service's own index is trusted only if in the new list it still points at
                    // the item being played. Otherwise the current item is looked up in the new list,
                    // first as an item and then by URI. Example: a reloaded list that reordered tracks
                    // still resumes on the same URI.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameItem(playlist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem audioItem = this.audioService.getCurrentItem();
                        if (audioItem != null) {
                            index = playlist.indexOf(audioItem);
                            if (index == -1) {
                                index = playlist.indexOf(audioItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one outside the list leaves the list's own current index
                    // unchanged. Example: after a reload in which the playing URI was removed,
                    // both lookups return -1 and the list keeps its stored index.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The list records the service's playback state, which savePlaylistState later
                // stores as playerState.
                playlist.playerState = this.audioService.getState();
            }
            this.audioService.setPlaylist(playlist);
            this.audioService.startPosition = 0;
        }
    }

    /**
     * One Toast is created lazily and reused with new text, so quick taps on the mode indicators
     * update a single toast; null or empty text shows nothing.
     */
    private void showToast(String string) {
        if (string == null) return;
        if (string.length() <= 0) return;
        if (this.toast == null) {
            this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (this.toast == null) return;
        this.toast.setText(string);
        this.toast.show();
    }

    /**
     * Derives the control tints and applies them. An argument of -1 means take the primary colour
     * from the toolbar theme attribute, keeping the old value when the attribute is missing; any
     * other argument is the primary colour itself. The secondary colour starts equal to the
     * primary and, when the theme attribute exists, is derived from the themed context with the
     * primary as input. Buttons, title and time labels get the primary tint, the shuffle and
     * repeat indicators the secondary one.
     */
    private void applyToolbarColors(int color) {
        if (color == -1) {
            int theme = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
            if (theme != 0) {
                this.primaryIconColor = ThemeUtils.getToolbarColor(ThemeUtils.createThemedContext(this, theme));
            }
        } else {
            this.primaryIconColor = color;
        }
        this.secondaryIconColor = this.primaryIconColor;
        int theme = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
        if (theme != 0) {
            this.secondaryIconColor = ThemeUtils.getToolbarColor(ThemeUtils.createThemedContext(this, theme), this.primaryIconColor);
        }
        ImageView imageView = (ImageView)this.findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(this.primaryIconColor, PorterDuff.Mode.SRC_IN);
        }
        if ((imageView = (ImageView)this.findViewById(R.id.pause)) != null) {
            imageView.setColorFilter(this.primaryIconColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView)this.findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(this.primaryIconColor);
        }
        if ((textView = (TextView)this.findViewById(R.id.time_current)) != null) {
            textView.setTextColor(this.primaryIconColor);
        }
        if ((imageView = (ImageView)this.findViewById(R.id.prev)) != null) {
            imageView.setColorFilter(this.primaryIconColor, PorterDuff.Mode.SRC_IN);
        }
        if ((imageView = (ImageView)this.findViewById(R.id.next)) != null) {
            imageView.setColorFilter(this.primaryIconColor, PorterDuff.Mode.SRC_IN);
        }
        if ((imageView = (ImageView)this.findViewById(R.id.indicator_shuffle)) != null) {
            imageView.setColorFilter(this.secondaryIconColor, PorterDuff.Mode.SRC_IN);
        }
        if ((imageView = (ImageView)this.findViewById(R.id.indicator_repeat)) != null) {
            imageView.setColorFilter(this.secondaryIconColor, PorterDuff.Mode.SRC_IN);
        }
        if ((textView = (TextView)this.findViewById(R.id.time_total)) != null) {
            textView.setTextColor(this.primaryIconColor);
        }
    }

    /**
     * Final step of setting a sound, reached once both permissions are in place. It refuses with a
     * long toast when external storage is not mounted, no playlist exists, the position is
     * invalid, the item is a live stream, or a ringtone is wanted on a device without a phone
     * radio; otherwise SetRingtoneService gets the item, the playlist folder and the
     * RingtoneManager type.
     */
    private void setAudioAsSound(int position, int type) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem audioItem;
                if (this.playlist.isValidIndex(position)) {
                    audioItem = this.playlist.getItem(position);
                } else {
                    audioItem = null;
                }
                if (audioItem != null) {
                    if (audioItem.source.isLive()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (!this.hasPhoneRadio() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev681525.app699444.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev681525.app699444.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                        intent.putExtra("com.mivorio.dev681525.app699444.SetRingtoneService.RINGTONE_TYPE", type);
                        this.startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    private void setTotalTimeText(String string) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView)this.findViewById(R.id.time_total);
        }
        if (this.totalTimeView == null) return;
        this.totalTimeView.setText(string);
    }

    /**
     * Makes position the current index of this list and, when the adapter has a row there and a
     * service is bound, hands the list to the service and starts its play action with TRACK_INDEX.
     * The current index changes even when nothing plays.
     */
    private void playTrackAt(int position) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }
        TrackListAdapter adapter = (TrackListAdapter)this.recyclerView.getAdapter();
        if ((adapter != null ? (AudioItem)adapter.getItem(position) : null) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.startPosition = 0;
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev681525.app699444.extra.TRACK_INDEX", position);
            this.startService(intent);
            // titleView is cleared so that updatePlaybackUi, which sets the title only while
            // titleView is null, takes the new track's title from the service.
            this.titleView = null;
            // If the service is not bound yet, it is bound with BIND_AUTO_CREATE. The UI is then
            // updated in onServiceConnected instead of here.
            if (!this.serviceBound) {
                this.serviceBinding = true;
                this.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                this.updatePlaybackUi();
            }
        }
    }

    private void setCurrentTimeText(String string) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.currentTimeView == null) return;
        this.currentTimeView.setText(string);
    }

    /**
     * Always returns audio_event.
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * The cases are RingtoneManager's TYPE_RINGTONE 1, TYPE_NOTIFICATION 2 and TYPE_ALARM 4, not
     * the request codes 1 to 3; any other value throws IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        String string;
        switch (type) {
            case 1:
                string = this.getString(R.string.ringtone);
                break;
            case 2:
                string = this.getString(R.string.notification_sound);
                break;
            case 4:
                string = this.getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return string;
    }

    /**
     * statusText is updated even when the view is missing, so the text still reaches
     * onSaveInstanceState and the receivers' no_track checks.
     */
    private void setTrackTitle(String string) {
        this.statusText = string;
        if (this.titleView == null) {
            this.titleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.titleView != null) {
            this.titleView.setText(string);
        }
    }

    /**
     * Asks the manager to rebuild the list from the resource arrays. An empty playlist carrying
     * the playlist id, the current modes and this class's name goes into the manager's slot first,
     * then the EXPAND intent names the four arrays and the file to save to after expanding. The
     * spinner starts now and stops on PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev681525.app699444.Audio220880.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio220880_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.playlistId = "Audio220880/playlist_699444_681525_220880";
        builder.expandMode = Playlist.ExpandMode.AUTOMATIC;
        builder.shuffleMode = this.getShuffleMode();
        builder.repeatMode = this.getRepeatMode();
        builder.ownerClass = this.getClass().getName();
        Audio220880_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.FILES_RES_ID", R.array.Audio220880_track_files);
        intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio220880_track_titles);
        intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio220880_track_descriptions);
        intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio220880_track_types);
        intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.FILENAME", "Audio220880_playlist.json");
        intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        this.startService(intent);
        this.startRefreshAnimation();
    }

    /**
     * Shows this.playlist, creating the adapter on first use and otherwise swapping its list, then
     * scrolls to the listIndex saved by savePlaylistState. A pending auto-play starts track 0 when
     * the service has finished, or when it is paused on a different list; the flag is cleared
     * either way, so it is tried only once.
     */
    private void refreshTrackList() {
        if (this.recyclerView == null) return;
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new TrackListAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audio220880));
        } else {
            TrackListAdapter trackListAdapter = (TrackListAdapter)this.recyclerView.getAdapter();
            if (trackListAdapter != null) {
                trackListAdapter.setPlaylist(this.playlist);
            }
        }
        SharedPreferences sharedPreferences = this.getPreferences(0);
        if (sharedPreferences != null) {
            int listIndex = sharedPreferences.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(listIndex);
            }
        }
        if (this.autoPlayPending && this.playlist != null && this.audioService != null) {
            boolean serviceHasMatchingPlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
            if (this.audioService.isFinished() || this.audioService.isPaused() && !serviceHasMatchingPlaylist) {
                this.playTrackAt(0);
            }
            this.autoPlayPending = false;
        }
    }

    /**
     * With preferences available, getString falls back to OFF's name, so mode is never null there.
     * The playlist and service fallbacks are used only when getSharedPreferences returns null.
     * valueOf throws if a stored name is not a RepeatMode constant.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = null;
        SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev681525.app699444.AudioActivity", 0);
        if (sharedPreferences != null) {
            mode = Playlist.RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        if (mode != null) return mode;
        if (this.playlist != null) {
            return this.playlist.repeatMode;
        }
        if (this.audioService != null) {
            return this.audioService.getRepeatMode();
        }
        return Playlist.RepeatMode.OFF;
    }

    /**
     * Mirrors getRepeatMode for the PLAYLIST_MODE preference, defaulting to SEQUENTIAL; a stored
     * name that is not a ShuffleMode constant makes valueOf throw.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev681525.app699444.AudioActivity", 0);
        if (sharedPreferences != null) {
            mode = Playlist.ShuffleMode.valueOf(sharedPreferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        if (mode != null) return mode;
        if (this.playlist != null) {
            return this.playlist.shuffleMode;
        }
        if (this.audioService != null) {
            return this.audioService.getShuffleMode();
        }
        return Playlist.ShuffleMode.SEQUENTIAL;
    }

    /**
     * Stores the first fully visible row as listIndex, using 0 when no row is fully visible, plus
     * the list's player state and current index. onPause and the refresh action call it;
     * refreshTrackList reads listIndex back.
     */
    private void savePlaylistState() {
        if (this.layoutManager == null) return;
        int listIndex = this.layoutManager.findFirstCompletelyVisibleItemPosition();
        if (listIndex == -1) {
            listIndex = 0;
        }
        SharedPreferences sharedPreferences = this.getPreferences(0);
        if (sharedPreferences == null) return;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (editor == null) return;
        editor.putInt("listIndex", listIndex);
        if (this.playlist != null) {
            editor.putString("playerState", this.playlist.playerState.name());
            editor.putInt("currentTrack", this.playlist.getCurrentIndex());
        }
        editor.commit();
    }

    /**
     * True only with a bound service whose list isSameAs this screen's list; the broadcast
     * receiver, the seek bar listener and the play/pause and previous/next controls all rely on
     * this test.
     */
    private boolean isPlayingCurrentPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
    }

    /**
     * Before API 23 there is no runtime write-settings check, so true is returned.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= 23 ? Settings.System.canWrite(this) : true;
    }

    /**
     * Leaves the label visible whatever phase the last tick left; nothing happens before the label
     * has been looked up.
     */
    private void stopBlinking() {
        if (this.blinker != null && this.currentTimeView != null) {
            this.blinker.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having a radio.
     */
    private boolean hasPhoneRadio() {
        // A Wi-Fi-only device reports PHONE_TYPE_NONE, which drops the ringtone entry from the
        // context menu and makes setAudioAsSound refuse ringtones.
        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * With the refresh item present its action view becomes a spinning ProgressBar; without it the
     * request is remembered in refreshProgressVisible, which onCreateOptionsMenu honours once the
     * item exists.
     */
    private void startRefreshAnimation() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.setActionView(this.refreshMenuItem, new ProgressBar(this));
            this.refreshProgressVisible = false;
        } else {
            this.refreshProgressVisible = true;
        }
    }

    /**
     * Restores the plain refresh icon and forgets any remembered spinner request.
     */
    private void stopRefreshAnimation() {
        if (this.refreshMenuItem != null) {
            MenuItemCompat.setActionView(this.refreshMenuItem, null);
        }
        this.refreshProgressVisible = false;
    }

    /**
     * Used for the Stopped state to return the bar and label to the start, looking the bar up if
     * onStop cleared it.
     */
    private void resetSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        this.setCurrentTimeText("0:00");
    }

    /**
     * Refreshes the seek bar, time labels, title and buttons from the service. The bar is looked
     * up on every call because onStop clears the reference. With no service, or another list
     * playing, the bar is disabled and nothing else changes. With a loaded track the bar's maximum
     * is the duration, the labels show position and duration (0:00 for -1), and seekUpdater is
     * scheduled while playing.
     */
    private void updatePlaybackUi() {
        this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        if (this.seekBar == null) return;
        if (this.audioService == null || !this.isPlayingCurrentPlaylist()) {
            this.seekBar.setEnabled(false);
            return;
        }
        this.seekBar.setEnabled(true);
        if (this.audioService.isLoaded()) {
            this.seekBar.setMax(this.audioService.getDuration());
            if (this.titleView == null) {
                this.setTrackTitle(this.audioService.getTrackTitle());
            }
            int time = this.audioService.getPosition();
            if (time != -1) {
                this.seekBar.setProgress(time);
                this.setCurrentTimeText(TimeFormatter.format(time));
            } else {
                this.seekBar.setProgress(0);
                this.setCurrentTimeText("0:00");
            }
            if ((time = this.audioService.getDuration()) != -1) {
                this.setTotalTimeText(TimeFormatter.format(time));
            } else {
                this.setTotalTimeText("0:00");
            }
            if (this.audioService.isPlaying()) {
                this.seekBar.postDelayed(this.seekUpdater, 1000L);
            }
        } else {
            this.seekBar.setProgress(0);
        }
        // A new listener replaces the previous one on every call. Only user drags seek, and only
        // when this screen's list is playing; the label follows the drag either way.
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) return;
                if (Audio220880.this.audioService == null) return;
                if (Audio220880.this.isPlayingCurrentPlaylist()) {
                    Audio220880.this.audioService.seekTo(progress);
                }
                Audio220880.this.setCurrentTimeText(TimeFormatter.format(progress));
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.updatePlayPauseButtons(this.audioService.isPlaying());
    }

    /**
     * this.playlist is placed in the manager's slot before the SAVE intent naming the file is
     * sent; the manager answers with PLAYLIST_SAVED or ERROR.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev681525.app699444.Audio220880.PlaylistManager.action.SAVE", null, this, Audio220880_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.FILENAME", "Audio220880_playlist.json");
        Audio220880_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    private void startBlinking() {
        if (this.blinker != null) {
            this.blinker.start();
        }
    }

    private void updateModeIndicators() {
        this.updateShuffleIndicator(this.getShuffleMode());
        this.updateRepeatIndicator(this.getRepeatMode());
    }

    /**
     * Negative positions are ignored; any other position plays that row through playTrackAt.
     */
    @Override
    public final void onTrackSelected(int position) {
        if (position >= 0) {
            this.playTrackAt(position);
            Audio220880.getEventName();
            this.getActivityTitleForAnalytics();
        }
    }

    /**
     * Each entry encodes its action in the group id and the track position in the item id, which
     * onContextItemSelected decodes: 6 track details, 1 ringtone (only with a phone radio), 2
     * notification sound, 3 alarm, 4 share. An invalid position yields an empty menu; a null item
     * still gets the sound and share entries under a generic header.
     */
    @Override
    public final void onCreateTrackContextMenu(ContextMenu menu, int position) {
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            AudioItem audioItem = this.playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneEnabled && this.hasPhoneRadio()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationSoundEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmSoundEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Audio220880_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return activityHelper.hasReachableParent(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Request code 50 is the return from the write-settings screen opened by
     * requestWriteSettingsPermission. The result code is not used; the grant is checked again, and
     * when it now holds the pending request continues to the storage-permission step, otherwise it
     * is dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 50) {
            if (this.canWriteSettings()) {
                if (this.pendingPermissionRequest != -1 && this.pendingTrackPosition != -1) {
                    this.setRingtoneWithPermission(this.pendingPermissionRequest, this.pendingTrackPosition);
                }
            } else {
                this.pendingPermissionRequest = -1;
                this.pendingTrackPosition = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Routes the player buttons. Play hands this list to the service and starts it at the list's
     * current index, or 0 without a list. Previous and next go to the service while it plays this
     * list; otherwise they only move this list's cursor and redraw the rows. Shuffle toggles, and
     * repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each with a toast.
     */
    @Override
    public void onClick(View view) {
        if (view == null) return;
        int id = view.getId();
        if (id == R.id.play) {
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.startPosition = 0;
                Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                intent.putExtra("com.mivorio.dev681525.app699444.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev681525.app699444.extra.PLAYER_TYPE", 0);
                this.startService(intent);
                Audio220880.getEventName();
                this.getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (this.audioService != null) {
                this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }
        } else if (id == R.id.stop) {
            if (this.audioService != null) {
                this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
        } else if (id == R.id.prev) {
            if (this.isPlayingCurrentPlaylist()) {
                this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
            } else if (this.playlist != null) {
                this.playlist.previous();
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (this.isPlayingCurrentPlaylist()) {
                this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
            } else if (this.playlist != null) {
                this.playlist.advance(Playlist.AdvanceMode.MANUAL);
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            if (this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
            } else {
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            switch (this.getRepeatMode()) {
                case OFF: {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                    break;
                }
                case ONE_TRACK: {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                    break;
                }
                case ALL_TRACKS: {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * The item id is the track position and the group id the action. Groups 1 to 3 set sounds,
     * first through the write-settings check and then the storage permission; 4 shares, 6 opens
     * the details progress dialog, 11 and 12 download, 13 cancels a download, 14 and 15 play, 16
     * pauses, 17 stops, 18 restarts and 19 deletes the cached copy. An id of -1 goes to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        boolean handled;
        if (itemId != -1) {
            switch (menuItem.getGroupId()) {
                case 1: {
                    if (this.ringtoneEnabled) {
                        if (this.canWriteSettings()) {
                            this.setRingtoneWithPermission(1, itemId);
                            break;
                        }
                        this.requestWriteSettingsPermission(1, itemId);
                    }
                    break;
                }
                case 2: {
                    if (this.notificationSoundEnabled) {
                        if (this.canWriteSettings()) {
                            this.setRingtoneWithPermission(2, itemId);
                            break;
                        }
                        this.requestWriteSettingsPermission(2, itemId);
                    }
                    break;
                }
                case 3: {
                    if (this.alarmSoundEnabled) {
                        if (this.canWriteSettings()) {
                            this.setRingtoneWithPermission(3, itemId);
                            break;
                        }
                        this.requestWriteSettingsPermission(3, itemId);
                    }
                    break;
                }
                case 4: {
                    if (this.shareEnabled) {
                        Intent intent;
                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(itemId);
                            if (audioItem != null) {
                                String text = this.getNowPlayingText(audioItem);
                                // When the built text is empty the share falls back to the
                                // listening_to text with the app name.
                                String shareText = text.length() == 0
                                        ? this.getString(R.string.listening_to, AppInfo.getAppName(this, this.accentColor)) : text;
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                intent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                        if (intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                }
                case 6: {
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(itemId);
                        if (audioItem != null) {
                            audioItem.source.isLive();
                            this.pendingTrackInfoItem = audioItem;
                            // The item is stored before showDialog(3) because onPrepareDialog for
                            // that dialog reads it to start the fetch.
                            this.showDialog(3);
                        }
                    }
                    break;
                }
                case 11: {
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(itemId);
                        if (audioItem != null && audioItem.isRemote() && !audioItem.source.isLive()) {
                            // With the cache service bound the download is requested directly;
                            // otherwise an intent starts the cache service with the URI and
                            // AUTOPLAY true, where group 12 below sends AUTOPLAY false.
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(audioItem.uri, false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev681525.app699444.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev681525.app699444.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.mivorio.dev681525.app699444.extra.AUTOPLAY", true);
                                this.startService(intent);
                            }
                            Audio220880.getEventName();
                            this.getActivityTitleForAnalytics();
                        }
                    }
                    break;
                }
                case 12: {
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(itemId);
                        if (audioItem != null && audioItem.isRemote() && !audioItem.source.isLive()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(audioItem.uri, false, false);
                                break;
                            }
                            Intent intent = new Intent("com.mivorio.dev681525.app699444.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev681525.app699444.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.mivorio.dev681525.app699444.extra.AUTOPLAY", false);
                            this.startService(intent);
                        }
                    }
                    break;
                }
                case 13: {
                    if (this.playlist != null && this.audioCacheService != null) {
                        AudioItem audioItem = this.playlist.getItem(itemId);
                        if (audioItem != null) {
                            this.audioCacheService.cancelDownload(audioItem.uri);
                        }
                    }
                    break;
                }
                case 14: {
                    this.playTrackAt(itemId);
                    Audio220880.getEventName();
                    this.getActivityTitleForAnalytics();
                    break;
                }
                case 15: {
                    this.playTrackAt(itemId);
                    Audio220880.getEventName();
                    this.getActivityTitleForAnalytics();
                    break;
                }
                case 16: {
                    // Pause and stop act only when the row is the current item of the list the
                    // service is playing; any other row is ignored.
                    if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentItem(itemId)) {
                        this.audioService.startPosition = 0;
                        this.audioService.setAutoPlay(false);
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                }
                case 17: {
                    if (this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentItem(itemId)) {
                        this.audioService.startPosition = 0;
                        this.audioService.setAutoPlay(false);
                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                }
                case 18: {
                    if (this.audioService != null && this.playlist != null) {
                        boolean changed;
                        // For the current track of the playing list the service seeks to 0 and the
                        // cached progress is reset; for other rows only the cached progress is
                        // reset, which needs the cache service. The rows are redrawn only after a
                        // change.
                        if (this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentItem(itemId)) {
                            this.audioService.startPosition = 0;
                            this.audioService.setAutoPlay(false);
                            this.audioService.seekTo(0);
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getUri(itemId), 0);
                            }
                            changed = true;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getUri(itemId), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case 19: {
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(itemId);
                        if (audioItem != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteItem(audioItem.uri);
                                break;
                            }
                            Intent intent = new Intent("com.mivorio.dev681525.app699444.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev681525.app699444.extra.FROM_URI", audioItem.uri);
                            this.startService(intent);
                        }
                    }
                    break;
                }
                default:
                    // Unknown groups return the superclass result directly; every handled group
                    // falls through to return true.
                    return super.onContextItemSelected(menuItem);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    /**
     * Builds the screen and starts getting the playlist. The music controls stub is inflated and
     * its buttons wired to onClick, the track list gets a linear layout manager, and saved dialog
     * and menu state is restored. When the manager is idle, an expandable list is loaded from its
     * saved file and any other list is built synchronously from the resource arrays; while the
     * manager is busy its broadcast delivers the list.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setToolbarTitle(R.string.Audio220880_activity_title);
        ViewStub viewStub = (ViewStub)this.findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated view keeps the id from the root of the
            // music_controls layout, which onToolbarSwatchReady later looks up.
            viewStub.setInflatedId(-1);
            if (viewStub.inflate() == null) {
                viewStub.setVisibility(View.GONE);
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
        ImageButton button = (ImageButton)this.findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        if ((button = (ImageButton)this.findViewById(R.id.next)) != null) {
            button.setOnClickListener(this);
        }
        if ((button = (ImageButton)this.findViewById(R.id.indicator_shuffle)) != null) {
            button.setOnClickListener(this);
        }
        if ((button = (ImageButton)this.findViewById(R.id.indicator_repeat)) != null) {
            button.setOnClickListener(this);
        }
        this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.accentColor == -1) {
            this.accentColor = AppInfo.getAccentColor(this);
        }
        boolean trackInfoPending;
        // On restore, trackInfoPending is true when a fetch was running or the dialog was open.
        // The playlist is then loaded with a maximum age of 0 instead of 86,400,000 ms, which is
        // 24 hours.
        if (bundle != null) {
            // These keys match the ones onSaveInstanceState writes, including LastBad7Html.
            boolean showing = this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            this.lastBadHtml = bundle.getString("LastBad7Html");
            this.pendingTrackInfoItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            trackInfoPending = this.pendingTrackInfoItem != null || showing;
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.refreshProgressVisible = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }
        this.autoPlayPending = false;
        // Checking isLoadingOrExpanding keeps a recreated screen from sending a second request
        // while one is already running.
        if (!Audio220880_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.hasTrackFiles(this, R.array.Audio220880_track_types, R.array.Audio220880_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // The manager answers through PlaylistManagerReceiver, registered in onStart;
                // until then this.playlist stays null.
                this.loadPlaylist(!this.showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.playlistId = "Audio220880/playlist_699444_681525_220880";
                Playlist.PlaylistExpander tracksBuilder = builder.withResources(this, R.array.Audio220880_track_files,
                        R.array.Audio220880_track_titles,
                        R.array.Audio220880_track_descriptions,
                        R.array.Audio220880_track_types);
                tracksBuilder.expandMode = Playlist.ExpandMode.AUTOMATIC;
                tracksBuilder.shuffleMode = this.getShuffleMode();
                tracksBuilder.repeatMode = this.getRepeatMode();
                tracksBuilder.ownerClass = this.getClass().getName();
                // A non-expandable list is complete at once, so it is shown without a manager
                // round trip and without a refresh action.
                this.playlist = tracksBuilder.build();
                this.refreshTrackList();
            }
        } else {
            // A fresh start recomputes the flags; a restore already read them from the bundle. The
            // spinner is shown only for an expansion, not for a plain load.
            if (bundle == null) {
                this.needRefreshAction = this.playlistExpandable = Playlist.hasTrackFiles(this, R.array.Audio220880_track_types, R.array.Audio220880_track_files);
            }
            if (Audio220880_PlaylistManager.isExpanding(this)) {
                this.startRefreshAnimation();
            }
        }
        // 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust media volume on this screen.
        this.setVolumeControlStream(3);
        AdHelper.attachAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }
        this.applyToolbarColors(-1);
    }

    /**
     * Dialog 2 shows track details in an inflated view that is kept in trackInfoView for
     * onPrepareDialog and onSaveInstanceState; OK or cancel clears showingTrackInfo. Dialog 3 is
     * an indeterminate progress dialog whose cancel aborts the running fetch and removes the
     * dialog, so the next showDialog(3) builds a fresh one.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){

                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        Audio220880.this.showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener(){

                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Audio220880.this.showingTrackInfo = false;
                    }
                }).create();
                break;
            }
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        if (Audio220880.this.trackInfoTask != null) {
                            Audio220880.this.trackInfoTask.cancel(true);
                            Audio220880.this.trackInfoTask = null;
                            Audio220880.this.pendingTrackInfoItem = null;
                            Audio220880.this.removeDialog(3);
                        }
                    }
                });
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    /**
     * The share item is pinned to the action bar (2 is SHOW_AS_ACTION_ALWAYS), or removed when
     * sharing is off. The refresh item is kept only when needRefreshAction is set, and a spinner
     * requested before the menu existed is started now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareMenuEnabled) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                menuItem.setShowAsAction(2);
                if (menuItem != null) {
                    menuItem.setShowAsAction(2);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.refreshProgressVisible) {
                this.startRefreshAnimation();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    /**
     * A running details fetch is cancelled and the service reference dropped, so late callbacks
     * find no service.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.pendingTrackInfoItem = null;
        this.audioService = null;
    }

    /**
     * Share builds its text from the service's loaded track, skipping a no_track title and adding
     * the URI when showsUri is set, else from this list's current item, else from the app name.
     * The shuffle entries return false, so the superclass also receives them; repeat entries count
     * as handled only when a playlist exists. goto_current_track only shows the no_current_track
     * toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            case R.id.share: {
                String text = "";
                if (this.audioService != null && this.audioService.isLoaded()) {
                    String title = this.audioService.getTrackTitle();
                    if (title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track))) {
                        text = this.getString(R.string.listening_to, title);
                    }
                    AudioItem audioItem = this.audioService.getCurrentItem();
                    if (audioItem != null && audioItem.showsUri()) {
                        if (text.length() > 0) {
                            text = text + " ";
                        }
                        text = text + audioItem.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    text = this.getNowPlayingText(this.playlist.getCurrentItem());
                }
                String shareText = text.length() == 0
                        ? this.getString(R.string.listening_to, AppInfo.getAppName(this, this.accentColor)) : text;
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", shareText);
                this.startActivity(intent);
                handled = true;
                break;
            }
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            }
            case R.id.refresh: {
                this.savePlaylistState();
                this.expandPlaylist();
                Audio220880.getEventName();
                this.getActivityTitleForAnalytics();
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            default: {
                handled = false;
                break;
            }
        }
        return handled || super.onOptionsItemSelected(menuItem);
    }

    /**
     * Saves scroll position and list state on every pause so refreshTrackList can restore them;
     * retainingInstance is cleared here and set again by onRetainCustomNonConfigurationInstance.
     */
    @Override
    protected void onPause() {
        super.onPause();
        this.savePlaylistState();
        this.retainingInstance = false;
    }

    /**
     * Dialog 2 is filled from the trackInfo fields each time it is shown. Each section, made of
     * heading, divider line and text, is shown only when its text is non-empty and otherwise set
     * to GONE; a missing title shows track_has_no_title instead.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleText.setText(this.trackInfoTitle);
                    } else {
                        titleText.setText(this.getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The saved scroll offset is applied in a post, after the new text has
                        // been laid out, so a restored dialog reopens where it was scrolled.
                        final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable(){

                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Audio220880.this.trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the fetch for pendingTrackInfoItem. Live sources use MetadataTask,
            // whose result goes to showTrackInfoDialog; assets use AssetDescriptionTask and
            // everything else FileInfoTask, which report through TrackDetailsCallback.
            final AudioItem audioItem = this.pendingTrackInfoItem;
            if (audioItem != null) {
                if (audioItem.source.isLive()) {
                    // A URI equal to lastBadHtml skips the fetch and opens the dialog at once with
                    // empty stream data.
                    if (this.isNewHtml(audioItem.uri)) {
                        this.pendingTrackInfoItem = audioItem;
                        MetadataTask metadataTask = new MetadataTask(new TrackInfoResultListener(this, audioItem));
                        this.trackInfoTask = metadataTask;
                        metadataTask.execute(new String[]{audioItem.uri});
                    } else {
                        this.showTrackInfoDialog(audioItem, TrackInfo.empty());
                    }
                } else {
                    this.pendingTrackInfoItem = audioItem;
                    TrackDetailsCallback listener = new TrackDetailsCallback(this, audioItem);
                    if (audioItem.isAsset()) {
                        AssetDescriptionTask assetTask = new AssetDescriptionTask(listener);
                        this.trackInfoTask = assetTask;
                        try {
                            String uri = audioItem.uri;
                            // A restored screen may prepare this dialog before its playlist is
                            // back; the URI is then used alone.
                            String folder = this.playlist != null ? this.playlist.folder : null;
                            // Asset paths are relative to the playlist folder when it is set.
                            // Example: folder "audio" and URI "a.mp3" give "audio/a.mp3".
                            String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                            assetTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(path)});
                        } catch (IOException e) {
                            // openFd throws an IOException for a missing or compressed asset; the
                            // task and pending item are then cleared and FallbackTrackInfoRunnable
                            // is posted for the item.
                            e.printStackTrace();
                            this.trackInfoTask = null;
                            this.pendingTrackInfoItem = null;
                            if (this.handler != null) {
                                this.handler.post(new FallbackTrackInfoRunnable(this, audioItem));
                            }
                        }
                    } else {
                        FileInfoTask fileInfoTask = new FileInfoTask(listener);
                        this.trackInfoTask = fileInfoTask;
                        fileInfoTask.execute(new String[]{audioItem.uri});
                    }
                }
            } else if (this.handler != null) {
                this.handler.post(new Runnable(){

                    @Override
                    public final void run() {
                        Audio220880.this.removeDialog(3);
                    }
                });
            }
        }
    }

    /**
     * Checks the submenu entries that match the current preference values, so the menu reflects
     * changes made with the indicator buttons as well.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                int checkedId;
                switch (this.getRepeatMode()) {
                    case OFF:
                        checkedId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        checkedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkedId = R.id.repeat_mode_all;
                        break;
                    default:
                        checkedId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem checkedItem = subMenu.findItem(checkedId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Codes 1 to 3 come from setRingtoneWithPermission. A grant in the first result (0 is
     * PERMISSION_GRANTED) sets the sound for the stored position; an empty result array does
     * nothing. The pending values are cleared for every code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    this.setAudioAsSound(this.pendingTrackPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    this.setAudioAsSound(this.pendingTrackPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    this.setAudioAsSound(this.pendingTrackPosition, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        this.pendingPermissionRequest = -1;
        this.pendingTrackPosition = -1;
    }

    /**
     * Runs when the screen comes back after being stopped, and only for expandable lists. The
     * manager's last recorded status decides: EXPANDED expands again and SAVED reloads with a
     * 24-hour maximum age; other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (!this.playlistExpandable) return;
        AdHelper.refresh();
        PlaylistStatus status = Audio220880_PlaylistManager.readStatus(this);
        if (status == PlaylistStatus.EXPANDED) {
            this.expandPlaylist();
        } else if (status == PlaylistStatus.SAVED) {
            this.loadPlaylist(86400000L);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Marks that the instance is being kept across a configuration change; onPause clears the flag
     * again.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the details dialog state, the refresh flags and the title under the keys onCreate
     * reads. The scroll offset is captured only while the details dialog is showing; otherwise no
     * offset is saved and onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.pendingTrackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
        }
        bundle.putString("LastBad7Html", this.lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View view = this.trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                this.trackInfoScrollY = view.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.refreshProgressVisible);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    /**
     * Binds AudioService with the START action and PLAYER_TYPE 0 unless it is bound or already
     * binding, binds AudioCacheService, registers the three receivers and refreshes the playback
     * UI. Each registration is guarded by a null check and paired with an unregister in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        // serviceBinding stops a second bind while one is in flight.
        if (!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev681525.app699444.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev681525.app699444.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!this.cacheServiceBound) {
            // Storing bindService's result means a failed bind is not unbound in onStop.
            this.cacheServiceBound = this.bindService(new Intent(this, AudioCacheService.class), this.cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (this.audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev681525.app699444.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev681525.app699444.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev681525.app699444.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev681525.app699444.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev681525.app699444.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                AudioCacheService.registerAppReceiver(this, this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev681525.app699444.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev681525.app699444.SetRingtoneService.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if (this.setRingtoneReceiver != null) {
                AudioCacheService.registerAppReceiver(this, this.setRingtoneReceiver, intentFilter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev681525.app699444.Audio220880.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev681525.app699444.Audio220880.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev681525.app699444.Audio220880.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev681525.app699444.Audio220880.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev681525.app699444.Audio220880.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                AudioCacheService.registerAppReceiver(this, this.playlistManagerReceiver, intentFilter);
            }
        }
        this.updatePlaybackUi();
    }

    /**
     * Undoes onStart: saves an expandable list unless the manager is already saving or expanding,
     * cancels the cache check, unbinds both services, unregisters the receivers and drops cached
     * view references.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Audio220880_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.cacheCheckTask != null) {
            this.cacheCheckTask.cancel(true);
            this.cacheCheckTask = null;
        }
        if (this.serviceBound || this.serviceBinding) {
            this.unbindService(this.serviceConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }
        if (this.cacheServiceBound) {
            this.unbindService(this.cacheServiceConnection);
            this.cacheServiceBound = false;
        }
        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            this.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // A paused screen's blinking starts again when the service connects on the next start.
        this.stopBlinking();
        // The title and seek bar references are cleared so the next start looks them up again; a
        // null titleView also makes updatePlaybackUi take the title from the service.
        this.titleView = null;
        this.seekBar = null;
        this.stopRefreshAnimation();
    }

    /**
     * A background of -1 means no swatch colour, leaving the controls background as it is; the
     * icons are re-tinted with the swatch's icon colour, where -1 falls back to the toolbar theme.
     */
    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int iconColor) {
        if (backgroundColor != -1) {
            this.toolbarColor = backgroundColor;
            LinearLayout layout = (LinearLayout)this.findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(this.toolbarColor);
            }
        }
        this.applyToolbarColors(iconColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.audio_main);
    }
}
