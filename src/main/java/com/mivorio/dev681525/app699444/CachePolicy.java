/*
 * Both answers come down to whether the cache folder exists and can be written, checked afresh on
 * every call.
 */
package com.mivorio.dev681525.app699444;

import java.io.File;

/**
 * When the audio cache may download and delete.
 */
final class CachePolicy {

    private CachePolicy() {
    }

    /** Caching is possible now: download and delete are permitted. */
    static boolean isAllowed() {
        return isCacheStorageAvailable();
    }

    /** Queued downloads are restarted when a screen checks its cache. */
    static boolean isAutoDownloadEnabled() {
        return true;
    }

    /** The app's storage is there to write to; when it isn't, no cached copy can be played. */
    static boolean isCacheStorageAvailable() {
        String folder = AudioCacheMap.EMPTY.getCacheDirPath();
        File dir = new File(folder);
        // An empty path gives false before the disk is touched; a missing folder is created, and
        // it must end up writable.
        return folder.length() > 0 && (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
    }
}
