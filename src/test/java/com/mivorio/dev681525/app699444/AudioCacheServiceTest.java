/*
 * Tests the audio cache service under Robolectric through the cache-data object that its binder
 * hands out, which is shared with the service. Before each test, bind() starts a new TestServer
 * and creates the service. The tests queue or delete items through the service and run the started
 * downloader work with ServiceHost. They then check item status, file paths and the newest
 * broadcast of each action. Broadcast actions and extra keys are the BROADCAST and EXTRA prefixes
 * followed by a suffix such as "LOADED" or "FILENAME".
 */
package com.mivorio.dev681525.app699444;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest
{

    /**
     * Prefix that last() adds to a suffix such as "LOADED", "SAVED" or "ERROR" to match a
     * broadcast action.
     */
    private static final String BROADCAST = "com.mivorio.dev681525.app699444.AudioCache.broadcast.";
    /**
     * Prefix for extra keys, so EXTRA + "FILENAME" reads the cache file name from a LOADED or
     * SAVED broadcast.
     */
    private static final String EXTRA = "com.mivorio.dev681525.app699444.extra.";
    /**
     * Every test uses this URL on the test server as the cache key, so all of them read and write
     * the same item.
     */
    private static final String TRACK = TestServer.BASE + "/Audio220880/track.wav";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The controller only builds the service; bind() creates it before each test.
     */
    private final ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class);
    private AudioCacheData cache;
    private AudioCacheService service;
    private TestServer server;

    @SuppressWarnings("unchecked")
    @Before
    public void bind() throws Exception
    {
        server = new TestServer();
        service = controller.create().get();
        // The binder's service field yields the cache data that the tests read and set directly,
        // and whose changes the service itself sees; the generic cast is unchecked, hence the
        // suppressed warning.
        cache = ((ServiceBinder<AudioCacheData>) service.onBind(new Intent(app, AudioCacheService.class))).service.get();
    }

    @After
    public void stopServer()
    {
        // Closes the server that bind() opened for this test.
        server.close();
    }

    /**
     * Scans from the newest broadcast back, so when an action was sent more than once (LOADED
     * twice in the cache-switch test) the latest one wins; returns null if the action was never
     * sent.
     */
    private Intent last(String action)
    {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ((BROADCAST + action).equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    /**
     * download returns true and leaves the item QUEUED until the started downloader runs, which
     * runStartedServices does; the last argument is true, and the DOWNLOADED broadcast checked
     * afterwards carries AUTOPLAY true.
     */
    private void downloaded() throws Exception
    {
        assertTrue(service.download(TRACK, false, true));
        assertEquals(CacheItem.Status.QUEUED, cache.getStatus(TRACK));
        ServiceHost.runStartedServices();
    }

    @Test
    public void selectingAnotherCacheFileSavesTheOldOneFirst() throws Exception
    {
        service.selectCache("Audio220880_cache.dat");
        ServiceHost.runStartedServices();
        assertEquals("Audio220880_cache.dat", last("LOADED").getStringExtra(EXTRA + "FILENAME"));
        // Marks the track as cached in the first cache file only.
        cache.setPath(TRACK, "/somewhere.wav");
        cache.setDownloaded(TRACK, true);

        // Switching files must broadcast SAVED for the old name and LOADED for the new one, and
        // the new cache has no entry for the track.
        service.selectCache("Audio220839_cache.dat");
        ServiceHost.runStartedServices();
        assertEquals("Audio220880_cache.dat", last("SAVED").getStringExtra(EXTRA + "FILENAME"));
        assertEquals("Audio220839_cache.dat", last("LOADED").getStringExtra(EXTRA + "FILENAME"));
        assertFalse(cache.hasItem(TRACK));

        // Switching back restores the entry with its path, which shows that the old file was
        // written before the switch.
        service.selectCache("Audio220880_cache.dat");
        ServiceHost.runStartedServices();
        assertTrue(cache.isCached(TRACK));
        assertEquals("/somewhere.wav", cache.getFilePath(TRACK));
    }

    @Test
    public void downloadsARemoteTrackIntoTheCacheOnce() throws Exception
    {
        downloaded();
        assertTrue(last("DOWNLOADED").getBooleanExtra(EXTRA + "AUTOPLAY", false));
        assertEquals(CacheItem.Status.DOWNLOADED, cache.getStatus(TRACK));
        // The copy is the full 4044-byte track from the server, stored below the app's files
        // directory.
        File copy = new File(cache.getFilePath(TRACK));
        assertEquals(4044, copy.length());
        assertTrue(copy.getParent().startsWith(app.getFilesDir().getPath()));

        // A second request for a cached track still returns true, but it only broadcasts
        // ALREADY_IN_CACHE with the cached path and starts no downloader.
        assertTrue(service.download(TRACK, false, false));
        assertEquals(cache.getFilePath(TRACK), last("ALREADY_IN_CACHE").getStringExtra(EXTRA + "TO_PATH"));
        assertTrue(shadowOf(app).getNextStartedService() == null);
    }

    @Test
    public void anHtmlAnswerEndsInError() throws Exception
    {
        // The server answers the track URL with an HTML page, and the download ends in ERROR with
        // the content type named in the FILE extra and no cached copy.
        server.put("/Audio220880/track.wav", "text/html", "<html>Not found</html>");
        downloaded();
        assertEquals(CacheItem.Status.ERROR, cache.getStatus(TRACK));
        assertTrue(last("ERROR").getStringExtra(EXTRA + "FILE").contains("text/html"));
        assertFalse(cache.isCached(TRACK));
    }

    @Test
    public void cancelsARunningDownload() throws Exception
    {
        // hold keeps the request open on the server until release(), so the download stays in
        // DOWNLOADING long enough to be cancelled.
        server.hold("/Audio220880/track.wav");
        service.download(TRACK, false, false);
        Intent download = shadowOf(app).getNextStartedService();
        // The downloader is built by hand so that its work can run on a separate thread while this
        // thread sends the cancel.
        FileDownloader downloader = Robolectric.buildIntentService(FileDownloader.class, download).create().get();
        Thread worker = new Thread(() -> {
            try {
                ServiceHost.handle(downloader, download);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        worker.start();
        // Waits first for the request to reach the server and then for the DOWNLOADING status, so
        // the cancel hits a running download rather than a queued one.
        assertTrue(server.requested.await(10, TimeUnit.SECONDS));
        ServiceHost.await(() -> cache.getStatus(TRACK) == CacheItem.Status.DOWNLOADING);
        // cancelDownload starts another intent for the downloader, and the test delivers it
        // straight to onStartCommand with start id 2 while the worker is still busy with the first
        // intent.
        service.cancelDownload(TRACK);
        downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        // Releasing the held request lets the worker end; join waits up to ten seconds, and idle
        // runs any work posted to the main looper before the status is read.
        server.release();
        worker.join(10000);
        ServiceHost.idle();
        assertEquals(CacheItem.Status.CANCELLED, cache.getStatus(TRACK));
        assertFalse(cache.isCached(TRACK));
    }

    @Test
    public void deletesACachedCopyOrSaysWhyNot() throws Exception
    {
        downloaded();
        String path = cache.getFilePath(TRACK);
        // A successful delete removes the file and sets the status to READY, not NONE, because the
        // item stays known.
        assertTrue(service.deleteItem(TRACK));
        ServiceHost.await(() -> last("DELETED") != null);
        assertFalse(new File(path).exists());
        assertFalse(cache.isCached(TRACK));
        assertEquals(CacheItem.Status.READY, cache.getStatus(TRACK));

        // A directory that still has a child cannot be removed by File.delete, so deleting this
        // path must fail with an ERROR broadcast whose message is "Unable to delete " plus the
        // path.
        File busy = new File(app.getFilesDir(), "busy");
        new File(busy, "inside").mkdirs();
        cache.setPath(TRACK, busy.getPath());
        cache.setDownloaded(TRACK, true);
        assertTrue(service.deleteItem(TRACK));
        ServiceHost.await(() -> last("ERROR") != null);
        assertEquals("Unable to delete " + busy.getPath(), last("ERROR").getStringExtra(EXTRA + "ERROR_MESSAGE"));
        // A URI with no cache entry is refused at once, and deleteItem returns false.
        assertFalse(service.deleteItem("http://127.0.0.1:8765/unknown.wav"));
    }

    @Test
    public void theBinderReadsAndSetsItems() throws Exception
    {
        // An unknown URI gives the one shared empty item, status NONE and an empty path, not null.
        assertSame(CacheItem.empty(), cache.getItem(TRACK));
        assertEquals(CacheItem.Status.NONE, cache.getStatus(TRACK));
        assertEquals("", cache.getFilePath(TRACK));
        String[] heard = new String[1];
        // setProgressStatus stores the progress, calls the listener with URI and status, and
        // broadcasts STATUS_CHANGE with the status name.
        cache.setListener((uri, status) -> heard[0] = uri + " " + status);
        cache.setProgressStatus(TRACK, 40, CacheItem.Status.DOWNLOADING);
        assertEquals(40, cache.getItem(TRACK).progress);
        assertEquals(TRACK + " DOWNLOADING", heard[0]);
        assertEquals("DOWNLOADING", last("STATUS_CHANGE").getStringExtra(EXTRA + "STATUS"));
        String path = cache.generatePath(TRACK);
        // generatePath keeps the track's extension and gives a new path on each call.
        assertTrue(path.endsWith(".wav") && !path.equals(cache.generatePath(TRACK)));
        cache.setPath(TRACK, path);
        // getFileName returns the last path segment of the path that was set.
        assertEquals(new File(path).getName(), cache.getFileName(TRACK));
    }
}
