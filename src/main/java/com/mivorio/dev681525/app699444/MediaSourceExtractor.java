/*
 * setDataSource tries sources in a fixed order: an asset wins even when a cached path is given, a
 * cached file is used only if it exists on disk, and otherwise the item's own uri goes straight to
 * MediaPlayer.
 */
package com.mivorio.dev681525.app699444;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;

/**
 * Works out where an item's sound comes from and hands it to the player: an asset under the
 * playlist's folder, a cached copy of a remote file, or the item's URL or path.
 */
final class MediaSourceExtractor {

    /** What a source allows the player to do. */
    enum Command { SEEK_TO }

    private MediaSourceExtractor() {
    }

    static void setDataSource(Context context, MediaPlayer player, Playlist playlist, AudioItem item, String cachedPath) throws IOException {
        if (item.isAsset()) {
            String folder = playlist.folder;
            // The folder is prefixed when set, so folder "sounds" and uri "bell.mp3" open
            // "sounds/bell.mp3"; a null or empty folder opens from the assets root. Offset and
            // length are passed because the asset lies inside a larger file.
            try (AssetFileDescriptor asset = context.getAssets().openFd(folder != null && !"".equals(folder) ? folder + "/" + item.uri : item.uri)) {
                player.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
            }
        } else if (cachedPath != null && cachedPath.length() > 0 && new File(cachedPath).exists()) {
            player.setDataSource(cachedPath);
        } else {
            player.setDataSource(item.uri);
        }
    }
}
