/*
 * Serialises a parcelled AudioCacheMap to a private app file as JSON, one object per URI holding
 * path, downloaded, status and progress, in the form AudioCacheLoader reads back. The reply starts
 * as SAVED with the FILENAME echoed and is switched to ERROR when opening, building or writing
 * fails.
 */
package com.mivorio.dev681525.app699444;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * Writes the AUDIO_CACHE map to one cache file by FILENAME, in the form AudioCacheLoader reads,
 * and answers SAVED or ERROR.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.mivorio.dev681525.app699444.extra.FILENAME");
        AudioCacheMap map = intent.getParcelableExtra("com.mivorio.dev681525.app699444.extra.AUDIO_CACHE");
        Intent reply = new Intent("com.mivorio.dev681525.app699444.AudioCacheSaver.broadcast.SAVED");
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra("com.mivorio.dev681525.app699444.extra.FILENAME", fileName);
        // MODE_PRIVATE replaces any earlier file, so the saved file holds exactly the entries of
        // this map.
        try (OutputStream out = openFileOutput(fileName, MODE_PRIVATE)) {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, CacheItem> entry : map.items.entrySet()) {
                CacheItem item = entry.getValue();
                json.put(entry.getKey(), new JSONObject().put("path", item.path).put("downloaded", item.downloaded)
                        .put("status", item.status.name()).put("progress", item.progress));
            }
            out.write(json.toString().getBytes("UTF-8"));
        } catch (IOException | JSONException | RuntimeException e) {
            e.printStackTrace();
            reply.setAction("com.mivorio.dev681525.app699444.AudioCacheSaver.broadcast.ERROR");
        }
        sendBroadcast(reply);
    }
}
