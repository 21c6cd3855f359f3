/*
 * Names the only playback mode, which PodcastPreferences reads back by name.
 */
package com.mivorio.dev681525.app699444;

/**
 * How the player gets a track: by streaming it.
 */
enum PlayerType {
    STREAM
}
