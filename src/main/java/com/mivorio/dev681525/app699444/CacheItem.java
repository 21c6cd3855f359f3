/*
 * A plain record whose public fields the cache fills in; status spans both download and playback
 * steps. empty() hands out one shared instance, so a write to it would show in every later read of
 * an unknown item.
 */
package com.mivorio.dev681525.app699444;

/**
 * The cache's record of one remote item: where its copy is, whether it is downloaded, and what is
 * happening to it.
 */
public class CacheItem {

    public enum Status {
        NONE,
        READY,
        QUEUED,
        DOWNLOADING,
        DOWNLOADED,
        CANCELLED,
        ERROR,
        PLAYING,
        STREAMING,
        STOPPED,
        PAUSED
    }

    private static final CacheItem EMPTY = new CacheItem();

    public Status status = Status.NONE;
    public boolean downloaded;
    public String path = "";
    public int progress;

    /** What reads of an unknown item give; not to be changed. */
    public static CacheItem empty() {
        return EMPTY;
    }
}
