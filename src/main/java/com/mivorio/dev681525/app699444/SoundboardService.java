/*
 * Plays audio as an AudioService subclass that answers to its own soundboard action strings and
 * uses notification ids 1 and 2. Each start intent's action is matched against those strings and
 * routed to a base-class command. Playback starts through play, which restarts the current track
 * when it is already playing. Once the player is prepared, the state becomes Playing and a
 * notification shows the track title. The other playback, status and progress hooks do nothing
 * here.
 */
package com.mivorio.dev681525.app699444;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {
	@Override
	public IBinder onBind(Intent intent) {
		// Binds clients to this service instance through a ServiceBinder.
		return new ServiceBinder<SoundboardService>(this);
	}

	@Override
	public final String getPlayAction() {
		return "com.mivorio.dev681525.app699444.soundboard.action.PLAY";
	}

	@Override
	public final String getPauseAction() {
		return "com.mivorio.dev681525.app699444.soundboard.action.PAUSE";
	}

	@Override
	public final String getStopAction() {
		return "com.mivorio.dev681525.app699444.soundboard.action.STOP";
	}

	@Override
	public final String getNextAction() {
		return "com.mivorio.dev681525.app699444.soundboard.action.SKIP";
	}

	@Override
	public final String getPreviousAction() {
		return "com.mivorio.dev681525.app699444.soundboard.action.REWIND";
	}

	@Override
	final int getForegroundId() { return 1; }

	@Override
	final int getBackgroundId() { return 2; }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent runs no command, and the service still returns START_NOT_STICKY.
		if (intent != null) {
			String action = intent.getAction();
			if ("com.mivorio.dev681525.app699444.soundboard.action.PLAY".equals(action)) {
				play(intent);
			} else if ("com.mivorio.dev681525.app699444.soundboard.action.PAUSE".equals(action)) {
				pause(true);
			} else if ("com.mivorio.dev681525.app699444.soundboard.action.SKIP".equals(action)) {
				skip();
			} else if ("com.mivorio.dev681525.app699444.soundboard.action.STOP".equals(action)) {
				stop();
			} else if ("com.mivorio.dev681525.app699444.soundboard.action.REWIND".equals(action)) {
				rewind();
			} else if ("com.mivorio.dev681525.app699444.soundboard.action.URL".equals(action)) {
				handleUrl(intent);
			} else if ("com.mivorio.dev681525.app699444.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
				pauseIfPlaying();
			} else if ("com.mivorio.dev681525.app699444.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
				playIfPaused(intent);
			}
		}

		// The system will not recreate the service with a null intent after killing it.
		return START_NOT_STICKY;
	}

    @Override
	final void play(Intent intent) {
		// restart from the beginning when already playing
		if (playbackState == PlaybackState.Playing) {
			if (player != null) {
				// The seek happens only when the player reports SEEK_TO support; otherwise
				// super.play runs without rewinding.
				if (player.supports(MediaSourceExtractor.Command.SEEK_TO)) {
					player.seekTo(0);
				}
			}
		}
		// Always reached, so the base play logic runs whether or not a rewind happened.
		super.play(intent);
	}

	@Override
	final void ensureReady() {
		if (focusState != AudioFocus.Focused) {
			if (focusHelper != null) {
				// Focus is marked only when the request succeeds. If it is refused, the old state
				// stays and the next call asks again.
				if (focusHelper.requestFocus(3)) {
					focusState = AudioFocus.Focused;
				}
			}
		}
	}

	@Override
	protected final void onPlaybackError() {
	}

	@Override
	protected final void onPlaybackCompleted() {
	}

	@Override
	protected final void onPlaybackStopped() {
	}

	@Override
	protected final void onPlaybackStarted() {
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		setPlaybackState(PlaybackState.Playing);
		// For a title "Bell" this gives "Bell (" plus the localized playing string plus ")".
		setNotificationText(getTrackTitle() + " (" +getString(R.string.audio_notification_playing) + ")");
		showNotification();
	}

	@Override
	protected final void onStatus(String how) {}

	@Override
	protected final void onProgress(String pos, long duration) {}
}
