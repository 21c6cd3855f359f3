package com.mivorio.dev681525.app699444;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for the remote server that the shipped track arrays name, on 127.0.0.1:8765 (this
 * machine), for the tests and the start example: each screen's list.m3u (a remote file and a live
 * stream), its track files (the asset tone), the stream's SHOUTcast status page, and whatever a
 * test puts in.
 */
final class TestServer implements AutoCloseable
{

    static final String BASE = "http://127.0.0.1:8765";
    private final HttpServer server;
    private final Map<String, String[]> pages = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Counted down when half the answer for the path given to hold() is sent; the rest waits for release(). */
    volatile CountDownLatch requested = new CountDownLatch(1);
    private volatile CountDownLatch release = new CountDownLatch(0);
    private volatile String heldPath = "";

    TestServer() throws IOException
    {
        byte[] tone = Files.readAllBytes(Paths.get("src/main/assets/Audio220880/tone.wav"));
        for (String screen : new String[] {"220839", "220844", "220847", "220857", "220868", "220880"}) {
            put("/Audio" + screen + "/list.m3u", "audio/x-mpegurl", "#EXTM3U\n#EXTINF:-1,Listed track\ntrack2.wav\n#EXTINF:-1,Radio\n/stream\n");
            files.put("/Audio" + screen + "/track.wav", tone);
            files.put("/Audio" + screen + "/track2.wav", tone);
        }
        put("/7.html", "text/html", "<html><body>1,1,7,100,5,128,Artist - Song</body></html>");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String[] page = pages.get(path);
            byte[] body = page != null ? page[1].getBytes(StandardCharsets.UTF_8) : files.get(path);
            exchange.getResponseHeaders().add("Content-Type", page != null ? page[0] : "audio/x-wav");
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body, 0, body.length / 2);
                    out.flush();
                    if (path.equals(heldPath)) {
                        requested.countDown();
                        try {
                            release.await();
                        } catch (InterruptedException ignored) {
                        }
                    }
                    out.write(body, body.length / 2, body.length - body.length / 2);
                } catch (IOException ignored) {
                }
            }
            exchange.close();
        });
        server.start();
    }

    void put(String path, String type, String body)
    {
        pages.put(path, new String[] {type, body});
    }

    void remove(String path)
    {
        pages.remove(path);
        files.remove(path);
    }

    /** The next answer for path stops halfway until release(). */
    void hold(String path)
    {
        requested = new CountDownLatch(1);
        release = new CountDownLatch(1);
        heldPath = path;
    }

    void release()
    {
        heldPath = "";
        release.countDown();
    }

    @Override
    public void close()
    {
        release();
        server.stop(0);
    }
}
