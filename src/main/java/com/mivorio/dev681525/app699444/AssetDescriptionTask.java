/*
 * doInBackground opens a MediaMetadataRetriever on the asset's offset and length, extracts details
 * with FileInfoTask.details and returns them, or null. onPostExecute then hands that value to the
 * callback given to the constructor.
 */
package com.mivorio.dev681525.app699444;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of an asset with MediaMetadataRetriever.
 */
class AssetDescriptionTask extends TrackInfoTask<AssetFileDescriptor, TrackDetails> {

    private final DetailsCallback callback;

    AssetDescriptionTask(DetailsCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackDetails doInBackground(AssetFileDescriptor... assets) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // Only the first descriptor is read; it is closed before the finally block releases the
        // retriever.
        try (AssetFileDescriptor asset = assets[0]) {
            retriever.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
            return FileInfoTask.details(retriever);
        } catch (IOException | RuntimeException e) {
            // A failed read becomes null details, which still reach the callback.
            return null;
        } finally {
            FileInfoTask.release(retriever);
        }
    }

    @Override
    protected void onPostExecute(TrackDetails details) {
        callback.onDetails(details);
    }
}
