/*
 * Holds one cache file's entries in memory, keyed by item URI in insertion order, and carries them
 * between components as a Parcelable. Every setter goes through itemFor, which creates a CacheItem
 * on first write, while every getter goes through getItem, which falls back to CacheItem.empty()
 * and never adds an entry, so hasItem stays false after reads alone. Status changes are passed on
 * to the single registered listener.
 */
package com.mivorio.dev681525.app699444;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The map of item URI to CacheItem for one cache file. Writes add an entry for a URI it doesn't
 * hold yet; reads of an unknown URI give empty values.
 */
public class AudioCacheMap implements AudioCacheData, Parcelable {

    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * Package-visible so AudioCacheSaver can walk the entries; LinkedHashMap keeps insertion
     * order, so the parcel and the saved JSON list entries in the order they were first written.
     */
    final Map<String, CacheItem> items = new LinkedHashMap<>();
    private StatusListener listener;

    public AudioCacheMap() {
    }

    /**
     * Creates and stores a fresh CacheItem the first time a URI is written, so all setters share
     * one entry per URI.
     */
    private CacheItem itemFor(String fromUri) {
        CacheItem item = items.get(fromUri);
        if (item == null) {
            item = new CacheItem();
            items.put(fromUri, item);
        }
        return item;
    }

    @Override
    public CacheItem getItem(String fromUri) {
        CacheItem item = items.get(fromUri);
        return item != null ? item : CacheItem.empty();
    }

    /** A folder of the app's own storage. */
    @Override
    public String getCacheDirPath() {
        Context context = MivorioApplication.getAppContext();
        // Gives an empty string while no application context is available.
        return context != null ? new File(context.getFilesDir(), "audio_cache").getPath() : "";
    }

    @Override
    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void setProgress(String fromUri, int progress) {
        itemFor(fromUri).progress = progress;
    }

    @Override
    public void setProgressStatus(String fromUri, int progress, CacheItem.Status status) {
        // Progress is stored before the status, so a listener called from setStatus already sees
        // the new progress.
        setProgress(fromUri, progress);
        setStatus(fromUri, status);
    }

    @Override
    public void setStatus(String fromUri, CacheItem.Status status) {
        // The status is stored first and the listener called afterwards, so the listener reads the
        // new value back.
        itemFor(fromUri).status = status;
        if (listener != null) {
            listener.onStatusChanged(fromUri, status);
        }
    }

    @Override
    public void setPath(String fromUri, String filePath) {
        itemFor(fromUri).path = filePath;
    }

    @Override
    public void setDownloaded(String fromUri, boolean downloaded) {
        itemFor(fromUri).downloaded = downloaded;
    }

    @Override
    public boolean hasItem(String fromUri) {
        return items.containsKey(fromUri);
    }

    @Override
    public boolean isCached(String fromUri) {
        return getItem(fromUri).downloaded;
    }

    @Override
    public CacheItem.Status getStatus(String fromUri) {
        return getItem(fromUri).status;
    }

    @Override
    public String getFilePath(String fromUri) {
        return getItem(fromUri).path;
    }

    @Override
    public String getFileName(String fromUri) {
        // Keeps the last path segment, e.g. a stored path ending in audio_cache/abc.mp3 gives
        // abc.mp3.
        return new File(getFilePath(fromUri)).getName();
    }

    /** A new file in the cache folder, with the URI's file ending. */
    @Override
    public String generatePath(String fromUri) {
        // Takes the text after the last slash, or the whole URI when there is none; the ending
        // keeps its dot and at most four more characters, e.g. song.mp3 (dot at 4, length 8,
        // 8-4=4) keeps .mp3, while track.backup (dot at 5, length 12, 7) gets none, and a random
        // UUID makes the name unique.
        String name = fromUri.substring(fromUri.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        String ending = dot >= 0 && name.length() - dot <= 5 ? name.substring(dot) : "";
        return new File(getCacheDirPath(), UUID.randomUUID() + ending).getPath();
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            // Reads the count, then each entry's fields in exactly the order writeToParcel writes
            // them; entries go through itemFor so order is kept.
            for (int n = in.readInt(); n > 0; n--) {
                CacheItem item = map.itemFor(in.readString());
                item.path = in.readString();
                item.downloaded = in.readInt() != 0;
                item.status = CacheItem.Status.valueOf(in.readString());
                item.progress = in.readInt();
            }
            return map;
        }

        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Field order here must stay in step with createFromParcel: key, path, downloaded as 1 or
        // 0, status name, progress.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            out.writeString(entry.getKey());
            out.writeString(entry.getValue().path);
            out.writeInt(entry.getValue().downloaded ? 1 : 0);
            out.writeString(entry.getValue().status.name());
            out.writeInt(entry.getValue().progress);
        }
    }
}
