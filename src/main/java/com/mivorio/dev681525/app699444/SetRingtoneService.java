/*
 * Copies one track into the device's shared sound storage, registers it with MediaStore and makes
 * it the default sound of the requested kind. Each intent runs on IntentService's worker thread,
 * one at a time, and ends with exactly one broadcast that carries the ringtone type. From Android
 * 10 the MediaStore row is created first and the bytes are streamed into it; on earlier versions
 * the file is written first and then registered by its path. Any IOException or runtime failure
 * switches the reply to the ERROR action with the exception's message.
 */
package com.mivorio.dev681525.app699444;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sets a track as the ringtone, notification sound or alarm sound (RINGTONE_TYPE 1, 2 or 4, as
 * RingtoneManager counts them): copies it to the shared folder for that kind of sound, registers
 * it with MediaStore and sets it with RingtoneManager, then broadcasts RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {

    private static final String PREFIX = "com.mivorio.dev681525.app699444.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // A missing type defaults to a ringtone.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        Intent reply = new Intent(PREFIX + "RINGTONE_SET").addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra(PREFIX + "RINGTONE_TYPE", type);
        try {
            // Any type other than ringtone or notification, alarm included, goes to the alarms
            // folder.
            String shared = type == RingtoneManager.TYPE_RINGTONE ? Environment.DIRECTORY_RINGTONES
                    : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_ALARMS;
            // The name is the uri's last segment, so "sounds/bell.mp3" gives "bell.mp3"; a uri
            // without a slash is used whole.
            String name = item.uri.substring(item.uri.lastIndexOf('/') + 1);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, item.title);
            // The MIME type is guessed from the name's extension alone and may be null for an
            // extension it does not know.
            values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(name));
            values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            Uri sound;
            if (Build.VERSION.SDK_INT >= 29) {
                // From Android 10 the shared folders are written through MediaStore.
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, shared);
                sound = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                // With no row there is nothing to write into, and the null check below reports it.
                if (sound != null) {
                    copy(open(item, folder), getContentResolver().openOutputStream(sound));
                }
            } else {
                File dir = Environment.getExternalStoragePublicDirectory(shared);
                dir.mkdirs();
                File file = new File(dir, name);
                // An existing file of the same name in that folder is overwritten.
                copy(open(item, folder), new FileOutputStream(file));
                values.put(MediaStore.MediaColumns.DATA, file.getPath());
                sound = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getPath()), values);
            }
            if (sound == null) {
                throw new IOException(name + " was not registered");
            }
            RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
        } catch (IOException | RuntimeException e) {
            reply.setAction(PREFIX + "ERROR");
            reply.putExtra(PREFIX + "ERROR_MESSAGE", e.getMessage());
        }
        sendBroadcast(reply);
    }

    private static void copy(InputStream from, OutputStream to) throws IOException {
        // Both streams are closed even when a read or write fails.
        try (InputStream in = from; OutputStream out = to) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    /** The track's sound: an asset under the folder, a remote file, or a file. */
    private InputStream open(AudioItem item, String folder) throws IOException {
        if (item.isAsset()) {
            // Asset paths are joined to the folder, so folder "music" and uri "a.mp3" open
            // "music/a.mp3"; a null or empty folder opens the uri as it is.
            return getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + item.uri : item.uri);
        }
        if (item.uri.startsWith("http:") || item.uri.startsWith("https:")) {
            return new URL(item.uri).openStream();
        }
        // Anything that is neither an asset nor an http(s) uri is read as a local file path.
        return new FileInputStream(item.uri);
    }
}
