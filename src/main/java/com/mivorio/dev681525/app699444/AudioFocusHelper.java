/*
 * Wraps AudioManager's focus calls around one change listener, so abandonFocus releases exactly
 * the focus that requestFocus asked for with that listener.
 */
package com.mivorio.dev681525.app699444;

import android.content.Context;
import android.media.AudioManager;

/**
 * Asks Android for audio focus for the player.
 */
class AudioFocusHelper {

    private final AudioManager audioManager;
    private final AudioManager.OnAudioFocusChangeListener listener;

    AudioFocusHelper(Context context, AudioManager.OnAudioFocusChangeListener listener) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }

    /** True when focus was granted for the stream type. */
    boolean requestFocus(int streamType) {
        // Asks for lasting focus (AUDIOFOCUS_GAIN); any refused request returns false.
        return audioManager.requestAudioFocus(listener, streamType, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    void abandonFocus() {
        audioManager.abandonAudioFocus(listener);
    }
}
