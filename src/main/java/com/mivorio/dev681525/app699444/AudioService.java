/*
 * Commands arrive as action strings through onStartCommand, or as direct calls from clients bound
 * through onBind. Most of them end in prepareCurrent, which releases the old MediaPlayer and
 * builds a new one for the list's current item, or in setPlaybackState, which starts or pauses the
 * prepared player. MediaPlayer's callbacks drive the rest: onPrepared switches to Playing,
 * onCompletion advances the list and prepares again, and onError tears the player down. Every
 * state change goes to the protected hooks and out as a STATE_CHANGED broadcast, and while Playing
 * a main-thread Runnable reports the position each second. The cache service is bound at creation
 * and asked for a local copy before a remote item is prepared.
 */
package com.mivorio.dev681525.app699444;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import java.io.IOException;

/**
 * The app's player. Holds the current Playlist and plays its items with MediaPlayer: an asset
 * sound from the playlist's folder, a cached copy of a remote file, or a remote file or live
 * stream by URL. It answers its action strings, and broadcasts its state, position, now-playing
 * text, track changes and errors.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Preparing covers the time between prepareAsync and onPrepared, during which isLoaded() is
     * false and position and duration read as -1.
     */
    public enum PlaybackState { Preparing, Playing, Paused, Stopped }

    /**
     * Set by the focus listener and by ensureReady, and cleared by stop() when focus is given
     * back.
     */
    enum AudioFocus { NoFocus, Focused }

    /**
     * ACTION_URL plays the intent's data string; the two conditional actions below act only from
     * the Playing or Paused state respectively.
     */
    static final String ACTION_URL = "com.mivorio.dev681525.app699444.action.URL";
    static final String ACTION_PAUSE_IF_PLAYING = "com.mivorio.dev681525.app699444.action.PAUSE_IF_PLAYING";
    static final String ACTION_PLAY_IF_PAUSED = "com.mivorio.dev681525.app699444.action.PLAY_IF_PAUSED";
    private static final String PREFIX = "com.mivorio.dev681525.app699444.";
    private static final String CHANNEL = "playback";

    /**
     * Changed only through setPlaybackState, which also starts or pauses the player to match.
     */
    PlaybackState playbackState = PlaybackState.Stopped;
    /**
     * Null whenever no track is prepared; prepareCurrent builds a fresh one for every track.
     */
    AudioPlayer player;
    AudioFocus focusState = AudioFocus.NoFocus;
    AudioFocusHelper focusHelper;
    /** Offset in ms at which the next prepared track starts. */
    public int startPosition;
    /**
     * Read only by setPlaylist.
     */
    private boolean autoPlay;
    /**
     * Kept across calls: play() replaces it only when PLAYER_TYPE is present, and every
     * STATE_CHANGED broadcast carries it.
     */
    private int playerType;
    private Playlist playlist;
    /** The item the player was prepared with; the list's current index may have moved since. */
    private AudioItem playerItem;
    /**
     * Set to the track title when a track is prepared, and shown while playing; the paused text is
     * built afresh.
     */
    private String notificationText = "";
    /**
     * Null until the cache service binds and again after it disconnects; prepareCurrent then plays
     * remote items from their URL.
     */
    private AudioCacheData cache;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Re-posts itself every 1000 ms while Playing; the first run after the state leaves Playing
     * returns without posting, which ends the chain.
     */
    private final Runnable positionUpdate = new Runnable() {
        @Override
        public void run() {
            if (playbackState == PlaybackState.Playing) {
                broadcastPosition(getPosition());
                handler.postDelayed(this, 1000);
            }
        }
    };
    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @SuppressWarnings("unchecked")
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cache service hands out itself through the same ServiceBinder type this service
            // returns from onBind.
            cache = ((ServiceBinder<AudioCacheData>) binder).service.get();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cache = null;
        }
    };

    /**
     * onStartCommand matches incoming actions against these strings, e.g. PREFIX + "action.PLAY"
     * for play().
     */
    public String getPlayAction() {
        return PREFIX + "action.PLAY";
    }

    public String getPauseAction() {
        return PREFIX + "action.PAUSE";
    }

    public String getStopAction() {
        return PREFIX + "action.STOP";
    }

    public String getNextAction() {
        return PREFIX + "action.NEXT";
    }

    public String getPreviousAction() {
        return PREFIX + "action.PREVIOUS";
    }

    /**
     * Separate ids let the foreground and the paused notification be cancelled independently in
     * showNotification and stop().
     */
    int getForegroundId() {
        return 11;
    }

    int getBackgroundId() {
        return 12;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        focusHelper = new AudioFocusHelper(this, new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int change) {
                // Any change other than AUDIOFOCUS_GAIN, transient losses included, records
                // NoFocus; playback itself is not paused here.
                focusState = change == AudioManager.AUDIOFOCUS_GAIN ? AudioFocus.Focused : AudioFocus.NoFocus;
            }
        });
        // Bound for the service's whole life and unbound in onDestroy.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<AudioService>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action does nothing beyond returning START_NOT_STICKY.
        String action = intent != null ? intent.getAction() : null;
        if (getPlayAction().equals(action)) {
            play(intent);
        } else if (getPauseAction().equals(action)) {
            pause(true);
        } else if (getStopAction().equals(action)) {
            stop();
        } else if (getNextAction().equals(action)) {
            skip();
        } else if (getPreviousAction().equals(action)) {
            rewind();
        } else if (ACTION_URL.equals(action)) {
            handleUrl(intent);
        } else if (ACTION_PAUSE_IF_PLAYING.equals(action)) {
            pauseIfPlaying();
        } else if (ACTION_PLAY_IF_PAUSED.equals(action)) {
            playIfPaused(intent);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The player is released and pending position ticks removed before unbinding, so no
        // callback runs against a gone cache or player.
        releasePlayer();
        handler.removeCallbacks(positionUpdate);
        unbindService(cacheConnection);
        super.onDestroy();
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /** Takes the list over; with auto-play set, its current track starts. */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // With auto-play off, or an empty list, the list is stored and nothing starts until
        // play().
        if (autoPlay && playlist != null && playlist.getCurrentItem() != null) {
            prepareCurrent();
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public PlaybackState getState() {
        return playbackState;
    }

    public AudioItem getCurrentItem() {
        return playlist != null ? playlist.getCurrentItem() : null;
    }

    public String getTrackTitle() {
        AudioItem item = getCurrentItem();
        // An item with an empty title falls back to the no_track string, as does having no list.
        return item != null && item.title.length() > 0 ? item.title : getString(R.string.no_track);
    }

    public boolean isPlaying() {
        return playbackState == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return playbackState == PlaybackState.Paused;
    }

    public boolean isStreaming() {
        return isPlaying() && getCurrentItem() != null && getCurrentItem().source.isLive();
    }

    /** A track is prepared, so position and duration are valid. */
    public boolean isLoaded() {
        // False while Preparing, even though player is already set.
        return player != null && (isPlaying() || isPaused());
    }

    /** Nothing is playing: stopped or idle. */
    public boolean isFinished() {
        return playbackState == PlaybackState.Stopped;
    }

    public int getPosition() {
        return isLoaded() ? player.getCurrentPosition() : -1;
    }

    public int getDuration() {
        return isLoaded() ? player.getDuration() : -1;
    }

    public void seekTo(int position) {
        // Seeks only when the player reports SEEK_TO support; the requested position, not one read
        // back, is broadcast.
        if (isLoaded() && player.supports(MediaSourceExtractor.Command.SEEK_TO)) {
            player.seekTo(position);
            broadcastPosition(position);
        }
    }

    public Playlist.ShuffleMode getShuffleMode() {
        // Without a list these report sequential order and no repeat, and setRepeatMode below is
        // ignored.
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    public Playlist.RepeatMode getRepeatMode() {
        return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    public void setRepeatMode(Playlist.RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
    }

    /** Plays the TRACK_INDEX track; if the player already holds that track, it goes on where it is. */
    void play(Intent intent) {
        if (playlist == null) {
            broadcastError(getString(R.string.error_no_playlist));
            return;
        }
        playerType = intent.getIntExtra(PREFIX + "extra.PLAYER_TYPE", playerType);
        // Without TRACK_INDEX the current index is kept, raised to 0 when it is -1, so a fresh
        // list plays its first track.
        playlist.setCurrentIndex(intent.getIntExtra(PREFIX + "extra.TRACK_INDEX", Math.max(playlist.getCurrentIndex(), 0)));
        // Same item already loaded: it resumes from its position instead of being prepared again.
        if (isLoaded() && AudioItem.isSameItem(playlist.getCurrentItem(), playerItem)) {
            ensureReady();
            setPlaybackState(PlaybackState.Playing);
            showNotification();
        } else {
            prepareCurrent();
        }
    }

    /** Asks for audio focus before playing. */
    void ensureReady() {
        // Focus is asked for only when not held; callers go on to play whether or not it is
        // granted.
        if (focusState != AudioFocus.Focused && focusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
            focusState = AudioFocus.Focused;
        }
    }

    private void prepareCurrent() {
        // Releasing first keeps a single MediaPlayer alive at a time.
        releasePlayer();
        AudioItem item = getCurrentItem();
        if (item == null) {
            // Past the end of the list, or with no list, playback stops instead.
            stop();
            return;
        }
        playerItem = item;
        player = new AudioPlayer(item.source.isLive());
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Listeners hear of the new track and its title before the source is set, so they update
        // even if setup then fails.
        sendBroadcast(broadcast("TRACK_CHANGED"));
        sendBroadcast(broadcast("NOW_PLAYING_TEXT_CHANGED").putExtra(PREFIX + "extra.NOW_PLAYING_TEXT", getTrackTitle()));
        try {
            // A cached copy is looked up only when the cache is bound and the item is remote and
            // marked cached.
            String cachedPath = cache != null && item.isRemote() && cache.isCached(item.uri) ? cache.getFilePath(item.uri) : null;
            MediaSourceExtractor.setDataSource(this, player, playlist, item, cachedPath);
            setPlaybackState(PlaybackState.Preparing);
            ensureReady();
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // Setup failures take the same path as player errors: release, Stopped and an ERROR
            // broadcast.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (startPosition > 0) {
            seekTo(startPosition);
        }
        setPlaybackState(PlaybackState.Playing);
        setNotificationText(getTrackTitle());
        showNotification();
    }

    /** The end of a track: the list's repeat and shuffle modes pick what plays next. */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Subclass hook first, then the list's repeat and shuffle modes choose the next item; none
        // left means stop().
        onPlaybackCompleted();
        playlist.advance(Playlist.AdvanceMode.AUTOMATIC);
        if (playlist.getCurrentItem() != null) {
            prepareCurrent();
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        releasePlayer();
        setPlaybackState(PlaybackState.Stopped);
        onPlaybackError();
        broadcastError(getString(R.string.error_playing, getTrackTitle()));
        // Returning true tells MediaPlayer the error is handled, so it does not also call
        // onCompletion.
        return true;
    }

    /** Sets the state and tells the player and the listeners; Playing starts the prepared player. */
    void setPlaybackState(PlaybackState state) {
        playbackState = state;
        if (state == PlaybackState.Playing && player != null) {
            player.start();
            // Removing before posting keeps one position chain running however often Playing is
            // set.
            handler.removeCallbacks(positionUpdate);
            handler.post(positionUpdate);
            onPlaybackStarted();
        } else if (state == PlaybackState.Paused && player != null) {
            player.pause();
        } else if (state == PlaybackState.Stopped) {
            onPlaybackStopped();
        }
        // The hook gets the enum name, e.g. "Paused".
        onStatus(state.name());
        Intent intent = broadcast("STATE_CHANGED").putExtra(PREFIX + "extra.STATE", state.name())
                .putExtra(PREFIX + "extra.PLAYER_TYPE", playerType);
        AudioItem item = getCurrentItem();
        if (item != null) {
            // The item comes from the list's current index, which may differ from the item the
            // player holds.
            intent.putExtra(PREFIX + "extra.CURRENT_ITEM", item);
        }
        sendBroadcast(intent);
    }

    void pause(boolean notify) {
        // Only Playing can be paused; a track still Preparing is left to start.
        if (isPlaying()) {
            setPlaybackState(PlaybackState.Paused);
            if (notify) {
                showNotification();
            }
        }
    }

    void pauseIfPlaying() {
        pause(true);
    }

    void playIfPaused(Intent intent) {
        // From any other state the intent is ignored, so it cannot start a stopped player.
        if (isPaused()) {
            play(intent);
        }
    }

    void stop() {
        releasePlayer();
        // The Stopped broadcast is sent only once; the rest of the teardown always runs.
        if (playbackState != PlaybackState.Stopped) {
            setPlaybackState(PlaybackState.Stopped);
        }
        if (focusState == AudioFocus.Focused) {
            focusHelper.abandonFocus();
            focusState = AudioFocus.NoFocus;
        }
        // Both the foreground notification and the paused one are removed.
        stopForeground(true);
        NotificationManagerCompat.from(this).cancel(getBackgroundId());
    }

    /** The next track, from the last to the first. */
    void skip() {
        if (playlist != null && playlist.size() > 0) {
            playlist.advance(Playlist.AdvanceMode.MANUAL);
            prepareCurrent();
        }
    }

    /** Back to the start of the track after its first three seconds, else the previous track. */
    void rewind() {
        // getPosition() is -1 unless loaded, so player is non-null when supports() is asked. At
        // 5000 ms the track restarts; at 2000 ms the previous track is prepared.
        if (getPosition() > 3000 && player.supports(MediaSourceExtractor.Command.SEEK_TO)) {
            seekTo(0);
        } else if (playlist != null && playlist.size() > 0) {
            playlist.previous();
            prepareCurrent();
        }
    }

    /** Plays the intent's URL as a one-track list. */
    void handleUrl(Intent intent) {
        String url = intent.getDataString();
        if (url != null && url.length() > 0) {
            // The previous list is replaced entirely by one holding just this URL.
            Playlist single = new Playlist();
            single.id = url;
            single.items.add(new AudioItem(url, AudioItem.Source.forUrl(url), url, ""));
            single.setCurrentIndex(0);
            playlist = single;
            prepareCurrent();
        }
    }

    void setNotificationText(String text) {
        notificationText = text;
    }

    /** While playing, in the foreground; while paused, as a notification that can be swiped away. */
    void showNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist from API 26; the channel is created once and reused.
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // Paused shows the title followed by the paused string in parentheses; playing shows
        // notificationText.
        String text = isPaused() ? getTrackTitle() + " (" + getString(R.string.audio_notification_paused) + ")" : notificationText;
        Notification notification = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(isPaused() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play)
                .setContentTitle(getString(R.string.app_name)).setContentText(text).setOngoing(isPlaying()).build();
        // Playing moves to the foreground and drops the paused notification; Paused leaves the
        // foreground and posts a dismissible one; other states change nothing.
        if (isPlaying()) {
            NotificationManagerCompat.from(this).cancel(getBackgroundId());
            startForeground(getForegroundId(), notification);
        } else if (isPaused()) {
            stopForeground(true);
            NotificationManagerCompat.from(this).notify(getBackgroundId(), notification);
        }
    }

    /**
     * Empty hooks for subclasses, called from onError, onCompletion and setPlaybackState.
     */
    protected void onPlaybackError() {
    }

    protected void onPlaybackCompleted() {
    }

    protected void onPlaybackStopped() {
    }

    protected void onPlaybackStarted() {
    }

    protected void onStatus(String how) {
    }

    /**
     * Given the formatted position and getDuration(), which is -1 when nothing is loaded.
     */
    protected void onProgress(String pos, long duration) {
    }

    private void broadcastPosition(int position) {
        onProgress(TimeFormatter.format(position), getDuration());
        sendBroadcast(broadcast("POSITION_CHANGED").putExtra(PREFIX + "extra.SEEK_POSITION", position));
    }

    private void broadcastError(String message) {
        sendBroadcast(broadcast("ERROR").putExtra(PREFIX + "extra.ERROR_MESSAGE", message));
    }

    private Intent broadcast(String name) {
        // E.g. "ERROR" becomes PREFIX + "broadcast.ERROR", with the default category added.
        return new Intent(PREFIX + "broadcast." + name).addCategory(Intent.CATEGORY_DEFAULT);
    }

    private void releasePlayer() {
        // Safe to call repeatedly; player is null afterwards, which isLoaded() relies on.
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
