/*
 * Declares the cache operations keyed by item URI: setters record a download's path, progress,
 * status and downloaded flag, getters read them back, generatePath picks where a new download
 * goes, and one listener hears status changes.
 */
package com.mivorio.dev681525.app699444;

/**
 * The audio cache's map of item URI to CacheItem, as the cache service and its clients see it.
 */
public interface AudioCacheData {
    CacheItem getItem(String fromUri);

    /** The cache folder's path; named so as not to clash with Context.getCacheDir(). */
    String getCacheDirPath();

    void setListener(StatusListener listener);

    void setProgress(String fromUri, int progress);

    /**
     * Sets progress and status together for one URI, so a status listener sees the matching
     * progress.
     */
    void setProgressStatus(String fromUri, int progress, CacheItem.Status status);

    void setStatus(String fromUri, CacheItem.Status status);

    void setPath(String fromUri, String filePath);

    void setDownloaded(String fromUri, boolean downloaded);

    boolean hasItem(String fromUri);

    boolean isCached(String fromUri);

    CacheItem.Status getStatus(String fromUri);

    String getFilePath(String fromUri);

    String getFileName(String fromUri);

    String generatePath(String fromUri);
}
