/*
 * Runs the same five scenarios against each of six playlist manager services. Each manager is
 * given as an IntentService class plus method references to its static status getter, busy flags
 * and current-playlist accessors. A test builds action intents whose names carry the screen number
 * and hands them to a fresh service through ServiceHost.handle, so onHandleIntent runs on the test
 * thread. It then checks the last broadcast the application sent, together with the status getter.
 * A TestServer started before each test serves the list.m3u and track files that expansion
 * downloads, and its hold and release let the cancel test stop an expansion midway.
 */
package com.mivorio.dev681525.app699444;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Each of the six playlist managers through its own intents, broadcasts and status getters.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagersTest
{

    /**
     * Prefix shared by every extra name, unlike actions and broadcasts, whose prefix also carries
     * the screen number.
     */
    private static final String EXTRA = "com.mivorio.dev681525.app699444.PlaylistManager.extra.";

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> managers()
    {
        // One row per manager; the first field also names the run, so a failure reads as, for
        // example, [220839].
        return Arrays.asList(
            manager("220839", Audio220839_PlaylistManager.class, Audio220839_PlaylistManager::getStatus, Audio220839_PlaylistManager::isLoadingOrExpanding,
                Audio220839_PlaylistManager::isSavingOrExpanding, Audio220839_PlaylistManager::isExpanding, Audio220839_PlaylistManager::setCurrentPlaylist, Audio220839_PlaylistManager::getCurrentPlaylist),
            manager("220844", Audio220844_PlaylistManager.class, Audio220844_PlaylistManager::getStatus, Audio220844_PlaylistManager::isLoadingOrExpanding,
                Audio220844_PlaylistManager::isSavingOrExpanding, Audio220844_PlaylistManager::isExpanding, Audio220844_PlaylistManager::setCurrentPlaylist, Audio220844_PlaylistManager::getCurrentPlaylist),
            manager("220847", Audio220847_PlaylistManager.class, Audio220847_PlaylistManager::readStatus, Audio220847_PlaylistManager::isLoadingOrExpanding,
                Audio220847_PlaylistManager::isSavingOrExpanding, Audio220847_PlaylistManager::isExpanding, Audio220847_PlaylistManager::setCurrentPlaylist, Audio220847_PlaylistManager::getCurrentPlaylist),
            manager("220857", Audio220857_PlaylistManager.class, Audio220857_PlaylistManager::readStatus, Audio220857_PlaylistManager::isLoadingOrExpanding,
                Audio220857_PlaylistManager::isSavingOrExpanding, Audio220857_PlaylistManager::isExpanding, Audio220857_PlaylistManager::setCurrentPlaylist, Audio220857_PlaylistManager::getCurrentPlaylist),
            manager("220868", Audio220868_PlaylistManager.class, Audio220868_PlaylistManager::readStatus, Audio220868_PlaylistManager::isLoadingOrExpanding,
                Audio220868_PlaylistManager::isSavingOrExpanding, Audio220868_PlaylistManager::isExpanding, Audio220868_PlaylistManager::setCurrentPlaylist, Audio220868_PlaylistManager::getCurrentPlaylist),
            manager("220880", Audio220880_PlaylistManager.class, Audio220880_PlaylistManager::readStatus, Audio220880_PlaylistManager::isLoadingOrExpanding,
                Audio220880_PlaylistManager::isSavingOrExpanding, Audio220880_PlaylistManager::isExpanding, Audio220880_PlaylistManager::setCurrentPlaylist, Audio220880_PlaylistManager::getCurrentPlaylist));
    }

    private static Object[] manager(String screen, Class<? extends IntentService> type, Function<ContextWrapper, PlaylistStatus> status,
            Predicate<ContextWrapper> loading, Predicate<ContextWrapper> saving, Predicate<ContextWrapper> expanding,
            Consumer<Playlist> setCurrent, Supplier<Playlist> getCurrent)
    {
        // The order here must match the constructor's parameters, since the runner passes each row
        // to it by position.
        return new Object[] {screen, type, status, loading, saving, expanding, setCurrent, getCurrent};
    }

    private final String screen;
    private final Class<? extends IntentService> type;
    private final Function<ContextWrapper, PlaylistStatus> status;
    private final Predicate<ContextWrapper> loading;
    private final Predicate<ContextWrapper> saving;
    private final Predicate<ContextWrapper> expanding;
    private final Consumer<Playlist> setCurrent;
    private final Supplier<Playlist> getCurrent;
    private final Application app = RuntimeEnvironment.getApplication();
    private final String fileName;
    private TestServer server;

    public PlaylistManagersTest(String screen, Class<? extends IntentService> type, Function<ContextWrapper, PlaylistStatus> status,
            Predicate<ContextWrapper> loading, Predicate<ContextWrapper> saving, Predicate<ContextWrapper> expanding,
            Consumer<Playlist> setCurrent, Supplier<Playlist> getCurrent)
    {
        this.screen = screen;
        this.type = type;
        this.status = status;
        this.loading = loading;
        this.saving = saving;
        this.expanding = expanding;
        this.setCurrent = setCurrent;
        this.getCurrent = getCurrent;
        // For screen 220839 this gives Audio220839_playlist.json, the app-private file that SAVE
        // writes and LOAD reads.
        this.fileName = "Audio" + screen + "_playlist.json";
    }

    @Before
    public void startServer() throws Exception
    {
        server = new TestServer();
    }

    @After
    public void stopServer()
    {
        // The server binds the fixed port 8765, so it must be stopped here or the next test's
        // server could not bind it.
        server.close();
    }

    private Intent intent(String action)
    {
        // Every request names the file, so a test that wants it absent has to override FILENAME
        // afterwards, as saveWithoutAFileNameFails does.
        return new Intent("com.mivorio.dev681525.app699444.Audio" + screen + ".PlaylistManager.action." + action)
                .putExtra(EXTRA + "FILENAME", fileName);
    }

    private Intent expandIntent(boolean save)
    {
        // Seeds the manager's current playlist before the request, since EXPAND carries no
        // playlist extra; getCurrent later returns what the expansion left there.
        setCurrent.accept(new Playlist.PlaylistExpander("Audio" + screen + "/playlist", "Playlist").build());
        return intent("EXPAND").putExtra(EXTRA + "FILES_RES_ID", R.array.Audio220880_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio220880_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio220880_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio220880_track_types)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", save);
    }

    private IntentService service()
    {
        // A fresh instance per call, so nothing carries between requests except what the static
        // getters and setters reach.
        return Robolectric.buildIntentService(type).create().get();
    }

    private void handle(Intent intent) throws Exception
    {
        // Calls onHandleIntent directly on the test thread, so the request, broadcasts included,
        // is complete when this returns.
        ServiceHost.handle(service(), intent);
    }

    private Intent lastBroadcast()
    {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Throws IndexOutOfBoundsException if the application has sent no broadcast yet.
        return sent.get(sent.size() - 1);
    }

    private void assertBroadcast(String name, PlaylistStatus expected)
    {
        assertEquals("com.mivorio.dev681525.app699444.Audio" + screen + ".PlaylistManager.broadcast." + name, lastBroadcast().getAction());
        assertEquals(expected, status.apply(app));
        // The status getter is always checked; the STATUS extra is checked only when the broadcast
        // carries it.
        if (lastBroadcast().hasExtra(EXTRA + "STATUS")) {
            assertEquals(expected.name(), lastBroadcast().getStringExtra(EXTRA + "STATUS"));
        }
    }

    @Test
    public void expandSavesAndLoadReadsItBack() throws Exception
    {
        // SAVE_AFTER_EXPANDING is set, so the final broadcast is PLAYLIST_SAVED rather than
        // PLAYLIST_EXPANDED.
        handle(expandIntent(true));
        assertBroadcast("PLAYLIST_SAVED", PlaylistStatus.SAVED);
        Playlist expanded = getCurrent.get();
        // The asset name stays relative, while the entries of the served list.m3u, track2.wav and
        // /stream, are resolved against the server and follow the array tracks.
        assertEquals(Arrays.asList("tone.wav", TestServer.BASE + "/Audio220880/track.wav", TestServer.BASE + "/Audio220880/track2.wav",
                TestServer.BASE + "/stream"), uris(expanded));
        assertEquals("Radio", expanded.getItem(3).title);
        assertTrue(expanded.getItem(3).source.isLive());
        assertEquals("Audio" + screen, expanded.folder);

        // Clearing the current playlist first makes the comparison below prove that LOAD read the
        // saved file back.
        setCurrent.accept(null);
        handle(intent("LOAD"));
        assertBroadcast("PLAYLIST_LOADED", PlaylistStatus.FRESH);
        assertEquals(uris(expanded), uris(getCurrent.get()));
        // Both busy flags must be cleared once the requests have finished.
        assertFalse(loading.test(app) || saving.test(app));
    }

    @Test
    public void loadReportsMissingStaleAndUnreadableFiles() throws Exception
    {
        // Nothing has been saved yet in this test, so LOAD finds no file.
        handle(intent("LOAD"));
        assertBroadcast("PLAYLIST_NOT_LOADED", PlaylistStatus.NOT_FOUND);

        // SAVE writes the file, and the 5 ms sleep then makes it older than the 1 ms
        // MAX_AGE_MILLISECS, so LOAD reports STALE rather than FRESH.
        handle(intent("SAVE"));
        Thread.sleep(5);
        handle(intent("LOAD").putExtra(EXTRA + "MAX_AGE_MILLISECS", 1L));
        assertBroadcast("PLAYLIST_NOT_LOADED", PlaylistStatus.STALE);

        // Mode 0 replaces the saved file with text that is not valid JSON, so the next LOAD fails
        // while parsing.
        try (FileOutputStream out = app.openFileOutput(fileName, 0)) {
            out.write("{not json".getBytes());
        }
        handle(intent("LOAD"));
        assertBroadcast("PLAYLIST_NOT_LOADED", PlaylistStatus.ERROR_LOADING);
    }

    @Test
    public void saveWithoutAFileNameFails() throws Exception
    {
        handle(expandIntent(false));
        assertBroadcast("PLAYLIST_EXPANDED", PlaylistStatus.EXPANDED);
        // The cast selects the String overload of putExtra, so null replaces the FILENAME that
        // intent() put in.
        handle(intent("SAVE").putExtra(EXTRA + "FILENAME", (String) null));
        assertBroadcast("ERROR", PlaylistStatus.ERROR_SAVING);
    }

    @Test
    public void expandFailsWhenTheListIsNotServed() throws Exception
    {
        // Without the list the server answers 404, and the expansion ends in ERROR_EXPANDING.
        server.remove("/Audio220880/list.m3u");
        handle(expandIntent(true));
        assertBroadcast("ERROR", PlaylistStatus.ERROR_EXPANDING);
    }

    @Test
    public void cancelStopsARunningExpansion() throws Exception
    {
        // The server sends half of list.m3u and then waits, which keeps the worker thread inside
        // the expansion's download.
        server.hold("/Audio220880/list.m3u");
        IntentService service = service();
        Intent expand = expandIntent(true);
        Thread worker = new Thread(() -> {
            try {
                ServiceHost.handle(service, expand);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        worker.start();
        // requested counts down only once the held download has begun, so the flags below are read
        // mid-expansion.
        assertTrue(server.requested.await(10, TimeUnit.SECONDS));
        // During an expansion with save, all three busy flags report true.
        assertTrue(expanding.test(app) && loading.test(app) && saving.test(app));
        // CANCEL goes through onStartCommand on this thread, because the worker thread is still
        // inside onHandleIntent.
        service.onStartCommand(intent("CANCEL"), 0, 1);
        // release lets the held download finish, so the worker can see the cancel and return; join
        // waits at most 10 s.
        server.release();
        worker.join(10000);
        assertBroadcast("ERROR", PlaylistStatus.CANCELLED_EXPANDING);
        // The cancelled expansion leaves the current playlist empty rather than partly filled.
        assertEquals(0, getCurrent.get().size());

        // A request handled after the cancel, with no expander yet, is reported once, as cancelled.
        IntentService cancelled = service();
        cancelled.onStartCommand(intent("CANCEL"), 0, 1);
        int sent = shadowOf(app).getBroadcastIntents().size();
        ServiceHost.handle(cancelled, expandIntent(true));
        assertEquals(sent + 1, shadowOf(app).getBroadcastIntents().size());
        assertBroadcast("ERROR", PlaylistStatus.CANCELLED_EXPANDING);
    }

    private static List<String> uris(Playlist playlist)
    {
        // Collects each item's uri in playlist order, so assertions compare whole orderings.
        String[] uris = new String[playlist.size()];
        for (int i = 0; i < uris.length; i++) {
            uris[i] = playlist.getItem(i).uri;
        }
        return Arrays.asList(uris);
    }
}
