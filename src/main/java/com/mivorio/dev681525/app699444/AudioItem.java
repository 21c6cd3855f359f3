/*
 * Describes one playlist track and moves it between components as a Parcelable. Source decides how
 * the uri is treated: resource-array tokens or a URL's file ending map to a Source, isLive marks
 * only STREAM, and matches identifies a track by source and uri alone, ignoring its texts.
 */
package com.mivorio.dev681525.app699444;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The uri is an asset path relative to the playlist's folder, a file path
 * or a URL, as the source says.
 */
public class AudioItem implements Parcelable {

    /**
     * What the uri points to; the tokens are the ones the R.array.*_track_types arrays hold.
     */
    public enum Source {
        ASSET("asset"),
        REMOTE("remote"),
        STREAM("stream"),
        PLAYLIST("playlist");

        final String token;

        Source(String token) {
            this.token = token;
        }

        /**
         * Compares case-insensitively after trimming, so " Remote " gives REMOTE; null, empty or
         * unknown tokens all give ASSET.
         */
        static Source forToken(String token) {
            for (Source source : values()) {
                if (source.token.equalsIgnoreCase(token == null ? "" : token.trim())) {
                    return source;
                }
            }
            return ASSET;
        }

        /** A URL with an audio file's ending is a remote file; anything else is a live stream. */
        static Source forUrl(String url) {
            return url.toLowerCase(java.util.Locale.ROOT).matches(".*\\.(mp3|ogg|wav|m4a|aac|flac)") ? REMOTE : STREAM;
        }

        boolean isLive() {
            return this == STREAM;
        }
    }

    public String uri = "";
    public Source source = Source.ASSET;
    public String title = "";
    public String description = "";
    public String artist = "";
    public String album = "";
    public String year = "";

    /**
     * One shared instance, returned by empty() for every caller.
     */
    private static final AudioItem EMPTY = new AudioItem();

    public AudioItem() {
    }

    /** A placeholder that matches no real item. */
    static AudioItem empty() {
        return EMPTY;
    }

    AudioItem(String uri, Source source, String title, String description) {
        this.uri = uri;
        this.source = source;
        this.title = title;
        this.description = description;
    }

    boolean isAsset() {
        return source == Source.ASSET;
    }

    /** Share texts add the uri of anything that isn't one of the app's own sounds. */
    boolean showsUri() {
        return !isAsset();
    }

    /** The same track: the same source and uri. */
    boolean matches(AudioItem other) {
        // Titles and other texts are ignored, so two items with the same source and uri match even
        // when their titles differ.
        return other != null && source == other.source && uri.equals(other.uri);
    }

    /**
     * False when either side is null.
     */
    static boolean isSameItem(AudioItem a, AudioItem b) {
        return a != null && a.matches(b);
    }

    /** A remote file, which the cache can download. */
    boolean isRemote() {
        return source == Source.REMOTE;
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        public AudioItem createFromParcel(Parcel in) {
            // Reads uri, source name, title and description in writeToParcel's order; the source
            // travels by its enum name, not its token.
            AudioItem item = new AudioItem(in.readString(), Source.valueOf(in.readString()), in.readString(), in.readString());
            item.artist = in.readString();
            item.album = in.readString();
            item.year = in.readString();
            return item;
        }

        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(source.name());
        out.writeString(title);
        out.writeString(description);
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
    }
}
