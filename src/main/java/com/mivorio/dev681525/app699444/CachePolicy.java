package com.mivorio.dev681525.app699444;

import java.io.File;

/**
 * When the audio cache may download and delete.
 */
final class CachePolicy {

    private CachePolicy() {
    }

    /** Caching is possible now: the app's storage is there to write to. */
    static boolean isAllowed() {
        String folder = AudioCacheMap.EMPTY.getCacheDirPath();
        File dir = new File(folder);
        return folder.length() > 0 && (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
    }
}
