/*
 * Loads a saved cache file into an AudioCacheMap on the service's worker thread and broadcasts the
 * outcome. The reply always carries the FILENAME it was asked for, so receivers can tell which
 * file it answers; a parsed map travels as the AUDIO_CACHE extra with LOADED, while a read, JSON
 * or status-name failure gives ERROR without the map.
 */
package com.mivorio.dev681525.app699444;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * Reads one cache file (JSON: item URI to path, downloaded flag, status and progress) by FILENAME
 * and answers LOADED with the map, or ERROR. A file not yet written loads as an empty map.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.mivorio.dev681525.app699444.extra.FILENAME");
        Intent reply = new Intent();
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra("com.mivorio.dev681525.app699444.extra.FILENAME", fileName);
        try {
            // read runs before setAction, so the action becomes LOADED only when the whole file
            // parsed; on a throw the map extra is never attached.
            reply.putExtra("com.mivorio.dev681525.app699444.extra.AUDIO_CACHE", read(fileName));
            reply.setAction("com.mivorio.dev681525.app699444.AudioCacheLoader.broadcast.LOADED");
        } catch (IOException | JSONException | IllegalArgumentException e) {
            e.printStackTrace();
            reply.setAction("com.mivorio.dev681525.app699444.AudioCacheLoader.broadcast.ERROR");
        }
        sendBroadcast(reply);
    }

    private AudioCacheMap read(String fileName) throws IOException, JSONException {
        AudioCacheMap map = new AudioCacheMap();
        JSONObject json;
        try (InputStream in = openFileInput(fileName)) {
            json = new JSONObject(new String(Playlist.readAll(in), StandardCharsets.UTF_8));
        } catch (FileNotFoundException e) {
            return map;
        }
        for (Iterator<String> uris = json.keys(); uris.hasNext(); ) {
            String uri = uris.next();
            JSONObject item = json.getJSONObject(uri);
            map.setPath(uri, item.getString("path"));
            map.setDownloaded(uri, item.getBoolean("downloaded"));
            // Each entry needs all four keys: getString, getBoolean and getInt throw JSONException
            // on a missing or mistyped one, which fails the whole load.
            map.setProgressStatus(uri, item.getInt("progress"), CacheItem.Status.valueOf(item.getString("status")));
        }
        return map;
    }
}
