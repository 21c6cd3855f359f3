/*
 * Runs the same screen tests once for each of three screen numbers. Each run opens the screen
 * titled "Audio <number>" through ScreenDriver against a new TestServer, and derives the screen's
 * remote track URL from the number. The tests tap rows, press buttons and pick menu and
 * context-menu items. They then compare the views with the state of the AudioService that the
 * driver exposes. Between steps, ServiceHost runs started services and pending main-looper work,
 * so each assertion sees settled state.
 */
package com.mivorio.dev681525.app699444;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The jobs of the audio screens with a transport bar, each screen through its own code.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AudioScreensTest
{

    /**
     * The name pattern labels each run "Audio" plus its number, and each array holds the single
     * constructor argument.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "Audio{0}")
    public static Collection<Object[]> screens()
    {
        return Arrays.asList(new Object[] {"220880"}, new Object[] {"220839"}, new Object[] {"220868"});
    }

    private final String number;
    private final String title;
    private final String remote;
    private final Application app = RuntimeEnvironment.getApplication();
    private TestServer server;
    private ScreenDriver screen;

    public AudioScreensTest(String number)
    {
        this.number = number;
        this.title = "Audio " + number;
        // URL of the screen's remote track, compared later with the player's data source and with
        // the text that is shared.
        this.remote = TestServer.BASE + "/Audio" + number + "/track.wav";
    }

    @Before
    public void open() throws Exception
    {
        server = new TestServer();
        screen = new ScreenDriver(title);
    }

    /**
     * Reads a private field of the activity by reflection for state that no view shows;
     * getDeclaredField looks only at fields declared by the activity's own class, not its
     * superclasses.
     */
    private Object field(String name) throws ReflectiveOperationException
    {
        Field field = screen.activity.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(screen.activity);
    }

    @After
    public void close()
    {
        server.close();
    }

    @Test
    public void listsTheExpandedPlaylistThenLoadsItSaved() throws Exception
    {
        // On first open the expanded playlist has four rows and is saved to
        // Audio<number>_playlist.json in app storage.
        assertEquals(4, screen.rowCount());
        assertEquals("Tone", screen.rowTitle(0));
        assertEquals("Radio", screen.rowTitle(3));
        assertTrue(app.getFileStreamPath("Audio" + number + "_playlist.json").exists());

        // With the server's list gone, the reopened screen still shows four rows with "Listed
        // track" at row 2, so it loaded the saved file.
        server.remove("/Audio" + number + "/list.m3u");
        screen = new ScreenDriver(title);
        assertEquals(4, screen.rowCount());
        assertEquals("Listed track", screen.rowTitle(2));
    }

    @Test
    public void refreshShowsProgressWhileExpandingAndKeepsThePlayingTrack() throws Exception
    {
        // Row 3, "Radio", plays before the refresh; the new list puts "New track" before the
        // listed entries, giving five rows with "Radio" at index 4, so the playing item must
        // follow its track, not its old index.
        screen.tapRow(3);
        server.put("/Audio" + number + "/list.m3u", "audio/x-mpegurl", "#EXTM3U\n#EXTINF:-1,New track\ntrack.wav\n#EXTINF:-1,Listed track\ntrack2.wav\n#EXTINF:-1,Radio\n/stream\n");
        shadowOf(screen.activity).clickMenuItem(R.id.refresh);
        Toolbar toolbar = (Toolbar) screen.activity.findViewById(R.id.toolbar);
        // While the expansion runs, the refresh item shows a ProgressBar as its action view; the
        // view is removed once the started services have run.
        assertTrue(toolbar.getMenu().findItem(R.id.refresh).getActionView() instanceof ProgressBar);
        ServiceHost.runStartedServices();
        assertNull(toolbar.getMenu().findItem(R.id.refresh).getActionView());
        // The playlist manager's preferences record the status SAVED after the refresh.
        assertEquals("SAVED", app.getSharedPreferences("com.mivorio.dev681525.app699444.Audio" + number + ".PlaylistManager", 0).getString("STATUS", null));
        assertEquals(5, screen.rowCount());
        assertEquals(4, screen.audioService.getPlaylist().getCurrentIndex());
        assertEquals("Radio", screen.audioService.getCurrentItem().title);
    }

    @Test
    public void tapPlaysAndTheButtonsControlPlayback() throws Exception
    {
        screen.tapRow(0);
        assertTrue(screen.audioService.isPlaying());
        assertEquals("Tone", screen.audioService.getCurrentItem().title);
        assertEquals("Tone", screen.text(R.id.track_title));
        // The playing marker is VISIBLE only on the playing row and INVISIBLE, not GONE, on the
        // others.
        assertEquals(View.VISIBLE, screen.recycler().getChildAt(0).findViewById(R.id.track_row_playing).getVisibility());
        assertEquals(View.INVISIBLE, screen.recycler().getChildAt(1).findViewById(R.id.track_row_playing).getVisibility());

        // The player is kept so the test can check that play after pause resumes it instead of
        // making a new one.
        AudioPlayer tone = screen.audioService.player;
        screen.click(R.id.pause);
        assertTrue(screen.audioService.isPaused());
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.play).getVisibility());
        screen.click(R.id.play);
        assertTrue(screen.audioService.isPlaying());
        assertSame(tone, screen.audioService.player);
        screen.click(R.id.next);
        assertEquals("Remote track", screen.audioService.getCurrentItem().title);
        screen.click(R.id.prev);
        assertEquals("Tone", screen.audioService.getCurrentItem().title);
        // Another row while one plays: the player takes that row's track.
        screen.tapRow(1);
        // Tapping another row while one plays switches the player to the remote URL of row 1.
        assertEquals(DataSource.toDataSource(remote), shadowOf(screen.audioService.player).getDataSource());
        screen.menu(R.id.stop);
        assertTrue(screen.audioService.isFinished());
    }

    @Test
    public void timeAndSeekBarFollowThePlayerAndBlinkWhilePaused() throws Exception
    {
        screen.tapRow(0);
        // The seek bar's maximum is the track's duration in milliseconds, 2000, shown as "0:02".
        assertEquals("0:02", screen.text(R.id.time_total));
        SeekBar seekBar = (SeekBar) screen.activity.findViewById(R.id.seekbar);
        assertEquals(2000, seekBar.getMax());
        // Calls the listener as a user drag to 1000 ms, with fromUser true; after idle the service
        // is at 1000 and the label reads "0:01".
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1000, true);
        ServiceHost.idle();
        assertEquals(1000, screen.audioService.getPosition());
        assertEquals("0:01", screen.text(R.id.time_current));

        View time = screen.activity.findViewById(R.id.time_current);
        // While paused the current-time view changes visibility every 500 ms, so two readings
        // taken 500 ms apart differ.
        screen.click(R.id.pause);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        int first = time.getVisibility();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(first != time.getVisibility());
        // Left while paused, the screen stops blinking, and blinks again when it comes back.
        screen.controller.pause().stop();
        // After pause() and stop() the visibility stays fixed over 500 ms, and after start() it
        // toggles again.
        int stopped = time.getVisibility();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(stopped, time.getVisibility());
        screen.controller.start();
        ServiceHost.idle();
        int back = time.getVisibility();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(back != time.getVisibility());
        screen.click(R.id.play);
        // Play ends the blinking with the time left visible.
        assertEquals(View.VISIBLE, time.getVisibility());
    }

    @Test
    public void shuffleAndRepeatAreKeptInPreferences() throws Exception
    {
        screen.tapRow(0);
        // The activity's preferences keep the shuffle and repeat modes as enum names under
        // PLAYLIST_MODE and REPEAT_MODE.
        SharedPreferences prefs = app.getSharedPreferences("com.mivorio.dev681525.app699444.AudioActivity", Context.MODE_PRIVATE);
        screen.click(R.id.indicator_shuffle);
        assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
        assertEquals(Playlist.ShuffleMode.SHUFFLE, screen.audioService.getShuffleMode());
        for (int row = 0; row < 4; row++) {
            // In shuffle mode the rows follow the playlist's reordered items.
            assertEquals(screen.audioService.getPlaylist().getItem(row).title, screen.rowTitle(row));
        }
        screen.click(R.id.indicator_shuffle);
        assertEquals("SEQUENTIAL", prefs.getString("PLAYLIST_MODE", null));

        // Each tap on the repeat indicator moves OFF to ONE_TRACK, then to ALL_TRACKS, then back
        // to OFF.
        screen.click(R.id.indicator_repeat);
        assertEquals(Playlist.RepeatMode.ONE_TRACK, screen.audioService.getRepeatMode());
        screen.click(R.id.indicator_repeat);
        assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
        screen.click(R.id.indicator_repeat);
        assertEquals(Playlist.RepeatMode.OFF, screen.audioService.getRepeatMode());
        // The menu items set the modes directly, and they are saved the same way as the indicator
        // taps.
        screen.menu(R.id.repeat_mode_single);
        screen.menu(R.id.shuffle_mode_on);
        assertEquals("ONE_TRACK", prefs.getString("REPEAT_MODE", null));
        assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
    }

    @Test
    public void sharesWhatIsPlayingAndOneTrack() throws Exception
    {
        screen.tapRow(0);
        screen.menu(R.id.share);
        Intent shared = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        // Sharing the playing asset gives "Listening to " plus its title with no URL; for the
        // remote track on row 1 the URL is added.
        assertEquals("Listening to Tone", shared.getStringExtra(Intent.EXTRA_TEXT));

        screen.pick(1, 4);
        assertEquals("Listening to Remote track " + remote, shadowOf(screen.activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void setsATrackAsRingtoneNotificationOrAlarmSound() throws Exception
    {
        // Storage is marked as mounted first; picking row 0's notification item asks for
        // WRITE_EXTERNAL_STORAGE with request code 2, and granting it lets the started service
        // copy the full 4044-byte track as the notification sound.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        screen.pick(0, 2);
        assertEquals(2, shadowOf(screen.activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        screen.activity.onRequestPermissionsResult(2, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[] {0});
        ServiceHost.runStartedServices();
        try (InputStream sound = app.getContentResolver().openInputStream(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION))) {
            assertEquals(4044, sound.readAllBytes().length);
        }

        screen.pick(1, 1);
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        screen.pick(3, 3);
        // A live stream row is refused as an alarm sound with a toast.
        assertEquals("A live stream can't be set as alarm sound", ShadowToast.getTextOfLatestToast());

        // With no phone type, row 0's long-press menu holds no item in group 1.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        ContextMenuBuilder menu = screen.longPress(0);
        for (int i = 0; i < menu.size(); i++) {
            assertTrue(menu.getItem(i).getGroupId() != 1);
        }
    }

    @Test
    public void titlePositionAndDialogSurviveARotation() throws Exception
    {
        screen.tapRow(1);
        screen.pick(0, 6);
        // Row 1 plays while the info dialog for row 0 loads, and the test waits until the dialog
        // shows the title "Tone".
        ServiceHost.await(() -> "Tone".equals(ScreenDriver.dialogText(R.id.title_text)));
        // After rotation the title, current index and playing state come back unchanged.
        screen.rotate();
        assertEquals("Remote track", screen.text(R.id.track_title));
        assertEquals(1, screen.audioService.getPlaylist().getCurrentIndex());
        assertTrue(screen.audioService.isPlaying());
        // Android shows the saved dialog again itself; Robolectric does not, so its state is read.
        assertEquals(true, field("showingTrackInfo"));
        assertEquals("Tone", field("trackInfoTitle"));
        assertEquals("A short tone", field("trackInfoDescription"));

        // An asset's info still being read at a rotation is read again when Android prepares its
        // dialog anew, which can be before the playlist is back.
        Bundle state = new Bundle();
        // Saves row 0's item under "GettingTrackInfo" as if its info were still loading, builds a
        // new activity from that state, and asks for dialog 3 before the playlist returns; the
        // info is then read again into the fields.
        state.putParcelable("GettingTrackInfo", screen.audioService.getPlaylist().getItem(0));
        screen.activity = Robolectric.buildActivity(screen.activity.getClass(), screen.activity.getIntent()).create(state).get();
        screen.activity.showDialog(3);
        ServiceHost.runStartedServices();
        assertEquals(true, field("showingTrackInfo"));
        assertEquals("Tone", field("trackInfoTitle"));
    }
}
