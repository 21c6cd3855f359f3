/*
 * Reads the player type from the default shared preferences and falls back to STREAM when none is
 * stored.
 */
package com.mivorio.dev681525.app699444;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The player settings.
 */
final class PodcastPreferences {

    private PodcastPreferences() {
    }

    static PlayerType getPlayerType(Context context) {
        // valueOf throws when a stored name matches no constant.
        return PlayerType.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("player_type", PlayerType.STREAM.name()));
    }
}
