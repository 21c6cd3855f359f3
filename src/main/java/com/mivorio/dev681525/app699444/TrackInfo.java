/*
 * Holds one status reading of a stream: a title that cannot change and counters held in public
 * fields.
 */
package com.mivorio.dev681525.app699444;

/**
 * What a live stream's SHOUTcast status page (7.html) tells: whether the server is online, its
 * listeners, bitrate and the title of the song on air.
 */
public class TrackInfo {

    /**
     * Every counter is 0 here, so the empty info reports the server as offline.
     */
    private static final TrackInfo EMPTY = new TrackInfo("");

    public int currentListeners;
    /** Not 0 when the server is online. */
    public int online;
    public int peakListeners;
    public int maxListeners;
    public int uniqueListeners;
    public int bitrate;
    private final String streamTitle;

    TrackInfo(String streamTitle) {
        // A null title becomes "".
        this.streamTitle = streamTitle != null ? streamTitle : "";
    }

    /** The shared instance for no info; callers compare with ==. */
    static TrackInfo empty() {
        return EMPTY;
    }

    /** The song on air; never null. */
    String getStreamTitle() {
        return streamTitle;
    }
}
