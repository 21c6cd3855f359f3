/*
 * doInBackground fetches and parses the page on a worker thread; onPostExecute reports on the main
 * thread either the TrackInfo or the stream's uri with an error code, carried between threads in
 * the uri and error fields.
 */
package com.mivorio.dev681525.app699444;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reads a live stream's SHOUTcast status page, 7.html on the stream's host, into TrackInfo. The
 * page's body is "current listeners,online,peak listeners,max listeners,unique listeners,bitrate,
 * song title".
 */
class MetadataTask extends TrackInfoTask<String, TrackInfo> {

    private final ResultListener listener;
    private String uri;
    private int error;

    MetadataTask(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(String... uris) {
        uri = uris[0];
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(new URL(uri), "/7.html").openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // SHOUTcast servers answer browsers and players differently; this asks for the page.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Codes: -3 for a non-200 answer, -2 for a network failure, -1 for a page that
                // cannot be parsed.
                error = -3;
                return null;
            }
            String body;
            try (InputStream in = connection.getInputStream()) {
                body = new String(Playlist.readAll(in), StandardCharsets.UTF_8);
            }
            // Keeps what lies between <body> and </body>, in any case and across lines; a page
            // without those tags is left as it is.
            body = body.replaceAll("(?is).*<body>(.*)</body>.*", "$1").trim();
            // The limit of 7 keeps commas in the title: "3,1,9,100,2,128,Song, Live" gives "Song,
            // Live". Fewer than seven fields, or a non-number, throws and ends as -1.
            String[] fields = body.split(",", 7);
            TrackInfo info = new TrackInfo(fields[6]);
            info.currentListeners = Integer.parseInt(fields[0].trim());
            info.online = Integer.parseInt(fields[1].trim());
            info.peakListeners = Integer.parseInt(fields[2].trim());
            info.maxListeners = Integer.parseInt(fields[3].trim());
            info.uniqueListeners = Integer.parseInt(fields[4].trim());
            info.bitrate = Integer.parseInt(fields[5].trim());
            return info;
        } catch (IOException e) {
            error = -2;
        } catch (RuntimeException e) {
            error = -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        if (info != null) {
            listener.onResult(info);
        } else {
            listener.onError(uri, error);
        }
    }
}
