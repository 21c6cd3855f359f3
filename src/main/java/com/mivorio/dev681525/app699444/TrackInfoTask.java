/*
 * Subclasses choose P and R and must implement AsyncTask's doInBackground; ResultListener is the
 * callback shape for the outcome.
 */
package com.mivorio.dev681525.app699444;

import android.os.AsyncTask;

/**
 * A track-info lookup off the main thread, for the track-info dialog.
 */
abstract class TrackInfoTask<P, R> extends AsyncTask<P, Void, R> {

    /** Told a stream's info, or why it could not be had, on the main thread. */
    interface ResultListener {
        void onResult(TrackInfo info);

        /**
         * uri is the stream whose status page was unusable. code: -1 the page is not a status
         * page, -2 the server can't be reached, -3 the server answered with an error.
         */
        void onError(String uri, int code);
    }
}
