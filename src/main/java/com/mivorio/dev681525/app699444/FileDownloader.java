/*
 * Each download request, an intent without an action, runs in turn on IntentService's worker
 * thread: it connects, checks status and content type, streams the body into the target file and
 * broadcasts the outcome with FROM_URI and TO_PATH echoed back. Cancelling works across threads:
 * onStartCommand, on the main thread, records the URI as soon as CANCEL arrives, and the copy loop
 * checks it between chunks.
 */
package com.mivorio.dev681525.app699444;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads FROM_URI to TO_PATH over HTTP, one request at a time, and answers DOWNLOADING, then
 * DOWNLOADED, CANCELLED (after a CANCEL action for that URI) or ERROR with ERROR_MESSAGE. A response
 * whose type is one of UNACCEPTABLE_MIME_TYPES (an HTML error page) is refused.
 */
public class FileDownloader extends IntentService {

    private static final String EXTRA = "com.mivorio.dev681525.app699444.extra.";
    /** The URI whose download is to stop; set on the main thread by CANCEL. */
    private volatile String cancelledUri = "";

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.mivorio.dev681525.app699444.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            cancelledUri = intent.getStringExtra(EXTRA + "FROM_URI");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Any intent with an action, CANCEL included, has done its work in onStartCommand and is
        // skipped here.
        if (intent.getAction() != null) {
            return;
        }
        String fromUri = intent.getStringExtra(EXTRA + "FROM_URI");
        String toPath = intent.getStringExtra(EXTRA + "TO_PATH");
        Intent reply = new Intent();
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra(EXTRA + "FROM_URI", fromUri);
        reply.putExtra(EXTRA + "TO_PATH", toPath);
        File file = new File(toPath);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
            // A timeout surfaces as an IOException and so ends as ERROR.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Accept", intent.getStringExtra(EXTRA + "ACCEPT_HEADER"));
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException(fromUri + ": " + connection.getResponseCode() + " " + connection.getResponseMessage());
                }
                // Parameters are cut off, so "audio/mpeg; charset=x" is compared as "audio/mpeg";
                // a missing type becomes the empty string.
                String type = connection.getContentType() == null ? "" : connection.getContentType().split(";")[0].trim();
                ArrayList<String> refused = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
                if (refused != null && refused.contains(type)) {
                    throw new IOException(fromUri + ": " + type + " is not audio");
                }
                reply.setAction("com.mivorio.dev681525.app699444.FileDownloader.broadcast.DOWNLOADING");
                // A copy is sent so the same reply can take its final action afterwards.
                sendBroadcast(new Intent(reply));
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // The cancel check runs before every 8192-byte write, so a cancel stops the
                    // copy within one chunk; both streams are closed either way.
                    for (int n; (n = in.read(buffer)) != -1 && !fromUri.equals(cancelledUri); ) {
                        out.write(buffer, 0, n);
                    }
                }
            } finally {
                connection.disconnect();
            }
            // The partial file is removed and cancelledUri cleared, so a later request for the
            // same URI downloads normally.
            if (fromUri.equals(cancelledUri)) {
                cancelledUri = "";
                file.delete();
                reply.setAction("com.mivorio.dev681525.app699444.FileDownloader.broadcast.CANCELLED");
            } else {
                reply.setAction("com.mivorio.dev681525.app699444.FileDownloader.broadcast.DOWNLOADED");
                // AUTOPLAY is passed on only on success, false when absent.
                reply.putExtra(EXTRA + "AUTOPLAY", intent.getBooleanExtra(EXTRA + "AUTOPLAY", false));
            }
        } catch (IOException e) {
            // Any failure, a refused type or non-200 status included, deletes whatever was
            // written.
            file.delete();
            reply.setAction("com.mivorio.dev681525.app699444.FileDownloader.broadcast.ERROR");
            reply.putExtra(EXTRA + "ERROR_MESSAGE", e.getMessage());
        }
        sendBroadcast(reply);
    }
}
