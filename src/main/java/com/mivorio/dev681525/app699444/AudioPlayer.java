/*
 * Extends MediaPlayer with a live flag fixed at construction, so the service can ask whether a
 * command applies to the current source.
 */
package com.mivorio.dev681525.app699444;

import android.media.MediaPlayer;

/**
 * The service's MediaPlayer, which knows whether its source is a live stream.
 */
class AudioPlayer extends MediaPlayer {

    private final boolean live;

    AudioPlayer(boolean live) {
        this.live = live;
    }

    /** A live stream can't be sought. */
    boolean supports(MediaSourceExtractor.Command command) {
        return command != MediaSourceExtractor.Command.SEEK_TO || !live;
    }
}
