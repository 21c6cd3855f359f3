/*
 * For each of three screens, opens the screen with a TestServer running and checks the row count,
 * the last row's title and whether a playlist file was saved. It then taps the first two rows and
 * checks that AudioService plays the second one, a remote track from the server.
 */
package com.mivorio.dev681525.app699444;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Collection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

/**
 * The screens without a transport bar: their list, built from the arrays or through the playlist
 * manager, and a tapped track.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SimpleScreensTest
{

    @ParameterizedRobolectricTestRunner.Parameters(name = "Audio{0}")
    public static Collection<Object[]> screens()
    {
        // The second value is the last row's title; Radio marks the screen whose list is expanded
        // through its playlist manager.
        return Arrays.asList(new Object[] {"220844", "Radio"}, new Object[] {"220847", "Live stream"}, new Object[] {"220857", "Live stream"});
    }

    private final String number;
    private final String lastTitle;
    private TestServer server;

    public SimpleScreensTest(String number, String lastTitle)
    {
        this.number = number;
        this.lastTitle = lastTitle;
    }

    @Before
    public void serve() throws Exception
    {
        server = new TestServer();
    }

    @After
    public void close()
    {
        server.close();
    }

    @Test
    public void listsItsTracksAndPlaysATappedOne() throws Exception
    {
        ScreenDriver screen = new ScreenDriver("Audio " + number);
        // For 220844 this gives 4 rows and a saved Audio220844_playlist.json; for 220847 and
        // 220857, 3 rows and no file.
        boolean expandable = lastTitle.equals("Radio");
        assertEquals(expandable ? 4 : 3, screen.rowCount());
        assertEquals(lastTitle, screen.rowTitle(screen.rowCount() - 1));
        assertEquals(expandable, RuntimeEnvironment.getApplication().getFileStreamPath("Audio" + number + "_playlist.json").exists());

        // Row 0 is tapped first and then row 1, so the checks below show that the second tap took
        // over playback.
        screen.tapRow(0);
        screen.tapRow(1);
        assertTrue(screen.audioService.isPlaying());
        assertEquals("Remote track", screen.audioService.getCurrentItem().title);
        // The shadow player must have been given the server URL of this screen's track.wav.
        assertEquals(DataSource.toDataSource(TestServer.BASE + "/Audio" + number + "/track.wav"), shadowOf(screen.audioService.player).getDataSource());
    }
}
