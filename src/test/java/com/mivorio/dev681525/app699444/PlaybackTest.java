/*
 * Tests the playback services and the interstitial helper without any activity. Before each test,
 * ServiceHost binds the services and a media-info provider makes every source a two-second sound,
 * except the live stream. Commands reach a service through send(), which calls onStartCommand with
 * a track index and then idles the main looper, so state and broadcasts are settled before the
 * checks. STATE_CHANGED broadcasts are collected in order to check the full sequence of states.
 * The interstitial tests use a stub whose ad state and availability are set by plain fields.
 */
package com.mivorio.dev681525.app699444;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest
{

    /**
     * Package prefix for the action, broadcast and extra names used below.
     */
    private static final String APP = "com.mivorio.dev681525.app699444.";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void host()
    {
        ServiceHost.bindServices();
        // The host's part: every source is a two-second sound, except the live stream, which fails.
        DataSource stream = DataSource.toDataSource(TestServer.BASE + "/stream");
        // A null media info for the stream is what makes its playback fail in the soundboard
        // actions test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(stream) ? null : new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /** Tone (asset), Remote track, Live stream. */
    private static Playlist playlist()
    {
        // Builds a new Playlist from the Audio220847 arrays on each call, so no test inherits
        // another test's current index or item order.
        Application app = RuntimeEnvironment.getApplication();
        return new Playlist.PlaylistExpander("Audio220847/playlist", "Sounds").expand(
                app.getResources().getStringArray(R.array.Audio220847_track_files), app.getResources().getStringArray(R.array.Audio220847_track_titles),
                app.getResources().getStringArray(R.array.Audio220847_track_descriptions), app.getResources().getStringArray(R.array.Audio220847_track_types)).build();
    }

    /**
     * Keeps every STATE_CHANGED state in send order, so the checks include each Preparing step and
     * not only the last state.
     */
    private List<String> states()
    {
        List<String> states = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ((APP + "broadcast.STATE_CHANGED").equals(intent.getAction())) {
                states.add(intent.getStringExtra(APP + "extra.STATE"));
            }
        }
        return states;
    }

    /**
     * Searches newest first and returns null if nothing was sent under that name.
     */
    private Intent lastBroadcast(String name)
    {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ((APP + "broadcast." + name).equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    private static void send(AudioService service, String action, int index)
    {
        // The start id is always 1, and idle runs the work the command posted before the caller
        // asserts.
        service.onStartCommand(new Intent(action).putExtra(APP + "extra.TRACK_INDEX", index), 0, 1);
        ServiceHost.idle();
    }

    @Test
    public void soundboardPlaysASoundAndPlayingAgainRestartsIt()
    {
        SoundboardService service = Robolectric.buildService(SoundboardService.class).create().get();
        service.setPlaylist(playlist());
        send(service, APP + "soundboard.action.PLAY", 0);
        assertTrue(service.isPlaying());
        assertEquals("Tone", service.getTrackTitle());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Playing starts the service in the foreground, with a notification text of title plus
        // "(Playing)".
        assertEquals("Tone (Playing)", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        AudioPlayer player = service.player;
        // After a seek to 1500, playing the same index again reuses the same player and restarts
        // it at 0.
        player.seekTo(1500);
        send(service, APP + "soundboard.action.PLAY", 0);
        assertSame(player, service.player);
        assertEquals(0, service.getPosition());
        assertTrue(service.isPlaying());
    }

    @Test
    public void soundboardActionsPauseStopSkipAndRewind()
    {
        SoundboardService service = Robolectric.buildService(SoundboardService.class).create().get();
        service.setPlaylist(playlist());
        send(service, APP + "soundboard.action.PLAY", 0);
        send(service, APP + "soundboard.action.PAUSE", 0);
        assertEquals("Paused", lastBroadcast("STATE_CHANGED").getStringExtra(APP + "extra.STATE"));
        assertEquals("Tone", ((AudioItem) lastBroadcast("STATE_CHANGED").getParcelableExtra(APP + "extra.CURRENT_ITEM")).title);
        // Skip moves to index 1 and plays; rewind goes back to 0; stop finishes and reports
        // position -1.
        send(service, APP + "soundboard.action.SKIP", 0);
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        assertTrue(service.isPlaying());
        send(service, APP + "soundboard.action.REWIND", 0);
        assertEquals(0, service.getPlaylist().getCurrentIndex());
        send(service, APP + "soundboard.action.STOP", 0);
        assertTrue(service.isFinished());
        assertEquals(-1, service.getPosition());
        // Each play passes through Preparing before Playing, which gives this exact list of
        // states.
        assertEquals(List.of("Preparing", "Playing", "Paused", "Preparing", "Playing", "Preparing", "Playing", "Stopped"), states());

        send(service, APP + "soundboard.action.PLAY", 2);
        // Index 2 is the stream, which fails: an ERROR broadcast names it and the service ends
        // finished.
        assertEquals("Unable to play Live stream", lastBroadcast("ERROR").getStringExtra(APP + "extra.ERROR_MESSAGE"));
        assertTrue(service.isFinished());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aBoundClientPlaysSeeksAndRepeats()
    {
        AudioService created = Robolectric.buildService(AudioService.class).create().get();
        // The bound service is reached through the binder from onBind, as a client would see it.
        AudioService service = ((ServiceBinder<AudioService>) created.onBind(new Intent(app, AudioService.class))).service.get();
        Playlist playlist = playlist();
        service.setPlaylist(playlist);
        send(service, service.getPlayAction(), 1);
        assertEquals("Remote track", service.getCurrentItem().title);
        // The duration of 2000 comes from the media-info provider set in host().
        assertEquals(2000, service.getDuration());
        service.seekTo(500);
        ServiceHost.idle();
        assertEquals(500, service.getPosition());
        assertEquals(500, lastBroadcast("POSITION_CHANGED").getIntExtra(APP + "extra.SEEK_POSITION", 0));

        service.setRepeatMode(Playlist.RepeatMode.ONE_TRACK);
        // Calling onCompletion directly stands for the end of a track; ONE_TRACK replays index 1.
        service.onCompletion(service.player);
        ServiceHost.idle();
        assertEquals(1, playlist.getCurrentIndex());
        assertTrue(service.isPlaying());

        service.setRepeatMode(Playlist.RepeatMode.OFF);
        // With repeat OFF, completion moves on to index 2, and completion at the last index
        // finishes the service.
        service.onCompletion(service.player);
        ServiceHost.idle();
        assertEquals(2, playlist.getCurrentIndex());
        playlist.setCurrentIndex(2);
        service.onCompletion(service.player);
        assertTrue(service.isFinished());

        // With ALL_TRACKS and shuffle, completion at the last index wraps to 0 and reorders the
        // items; a shuffle can return the same order, so the loop tries up to 30 times before
        // checking.
        service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        List<AudioItem> before = new ArrayList<>(playlist.items);
        for (int i = 0; i < 30 && before.equals(playlist.items); i++) {
            playlist.setCurrentIndex(2);
            service.onCompletion(service.player);
            ServiceHost.idle();
            assertEquals(0, playlist.getCurrentIndex());
        }
        assertNotEquals(before, playlist.items);
    }

    /**
     * Stub helper: the ad state is the timing field, and availability, loading and display all
     * follow the shows field.
     */
    private static class Interstitial extends InterstitialHelperBase
    {
        int timing;
        boolean shows = true;

        @Override
        protected int getAdState()
        {
            return timing;
        }

        @Override
        protected boolean isAdAvailable(Activity activity)
        {
            return shows;
        }

        @Override
        protected boolean isAdLoaded()
        {
            return shows;
        }

        @Override
        protected boolean displayAd(Activity activity)
        {
            return shows;
        }
    }

    @Test
    public void interstitialRunsTheActionAtItsTiming()
    {
        // A one-element array lets the lambda change the run count.
        int[] runs = new int[1];
        Runnable action = () -> runs[0]++;
        Interstitial ad = new Interstitial();
        // BEFORE_SHOW and AFTER_SHOW both run the action inside showInterstitial.
        ad.timing = ActionTiming.BEFORE_SHOW;
        assertTrue(ad.showInterstitial(null, action));
        assertEquals(1, runs[0]);
        ad.timing = ActionTiming.AFTER_SHOW;
        ad.showInterstitial(null, action);
        assertEquals(2, runs[0]);

        // ON_CLOSE ignores a failure, runs the action on the first close, and does not run it
        // again on a second close.
        ad.timing = ActionTiming.ON_CLOSE;
        ad.showInterstitial(null, action);
        ad.onAdFailed();
        assertEquals(2, runs[0]);
        ad.onAdClosed();
        assertEquals(3, runs[0]);
        ad.onAdClosed();
        assertEquals(3, runs[0]);

        // ON_CLOSE_OR_FAILURE also runs the action when the ad fails.
        ad.timing = ActionTiming.ON_CLOSE_OR_FAILURE;
        ad.showInterstitial(null, action);
        ad.onAdFailed();
        assertEquals(4, runs[0]);

        // With no ad, showInterstitial returns false but still runs the action.
        ad.shows = false;
        assertFalse(ad.showInterstitial(null, action));
        assertEquals(5, runs[0]);
    }

    @Test
    public void interstitialStateReceiverKeepsThePausedItem()
    {
        // The receiver and fields are static; while awaitingItem is true, only the pause records
        // the current item and clears the flag, and the receiver is removed at the end so other
        // tests do not see it.
        InterstitialHelperBase.registerStateReceiver(app);
        InterstitialHelperBase.awaitingItem = true;
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        service.setPlaylist(playlist());
        send(service, service.getPlayAction(), 0);
        assertNull(InterstitialHelperBase.currentItem);
        send(service, service.getPauseAction(), 0);
        assertEquals("tone.wav", InterstitialHelperBase.currentItem.uri);
        assertFalse(InterstitialHelperBase.awaitingItem);
        InterstitialHelperBase.unregisterStateReceiver(app);
    }
}
