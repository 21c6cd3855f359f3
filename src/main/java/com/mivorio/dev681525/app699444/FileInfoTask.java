/*
 * The background half opens the path or URL, copies artist, album and year into a TrackDetails and
 * always releases the retriever; onPostExecute then hands the result, or null on failure, to the
 * callback on the main thread. details and release take any retriever.
 */
package com.mivorio.dev681525.app699444;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads the tags of a file, by path or URL, with MediaMetadataRetriever.
 */
class FileInfoTask extends TrackInfoTask<String, TrackDetails> {

    private final DetailsCallback callback;

    FileInfoTask(DetailsCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackDetails doInBackground(String... uris) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Remote URLs go through the overload with a headers map, here empty; anything else is
            // treated as a local path.
            if (uris[0].startsWith("http:") || uris[0].startsWith("https:")) {
                retriever.setDataSource(uris[0], new HashMap<String, String>());
            } else {
                retriever.setDataSource(uris[0]);
            }
            return details(retriever);
        } catch (RuntimeException e) {
            return null;
        } finally {
            release(retriever);
        }
    }

    @Override
    protected void onPostExecute(TrackDetails details) {
        callback.onDetails(details);
    }

    static TrackDetails details(MediaMetadataRetriever retriever) {
        TrackDetails details = new TrackDetails();
        details.artist = tag(retriever, MediaMetadataRetriever.METADATA_KEY_ARTIST);
        details.album = tag(retriever, MediaMetadataRetriever.METADATA_KEY_ALBUM);
        details.year = tag(retriever, MediaMetadataRetriever.METADATA_KEY_YEAR);
        return details;
    }

    private static String tag(MediaMetadataRetriever retriever, int key) {
        String value = retriever.extractMetadata(key);
        // A tag the file lacks reads as an empty string, never null.
        return value != null ? value : "";
    }

    static void release(MediaMetadataRetriever retriever) {
        // Errors from release are swallowed so they cannot replace the result in the finally
        // block.
        try {
            retriever.release();
        } catch (Exception ignored) {
        }
    }
}
