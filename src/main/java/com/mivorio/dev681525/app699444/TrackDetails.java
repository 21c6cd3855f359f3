/*
 * Each tag starts as an empty string, not null.
 */
package com.mivorio.dev681525.app699444;

/**
 * A file's or asset's tags.
 */
public class TrackDetails {
    public String artist = "";
    public String album = "";
    public String year = "";
}
