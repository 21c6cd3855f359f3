/*
 * Opens each of six screens and asks for track info through entry group 6 of a row's long-press
 * menu. This is done for the live stream row, whose info comes from the server's /7.html status
 * page, for the asset in row 0, and for the remote file in row 1, whose artist comes from metadata
 * registered with the shadow retriever. A second test checks the toast shown when the status page
 * fails, that the page is not requested again, and that a missing file still shows its title and
 * description. Where the info arrives later, dialog contents are polled through ServiceHost.await.
 */
package com.mivorio.dev681525.app699444;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Track info from a row's long-press menu, on each of the six screens through its own helpers.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class TrackInfoTest
{

    @ParameterizedRobolectricTestRunner.Parameters(name = "Audio{0}")
    public static Collection<Object[]> screens()
    {
        // The second value is the live stream's row: 3 on screens with four rows, 2 on those with
        // three.
        return Arrays.asList(new Object[] {"220880", 3}, new Object[] {"220839", 3}, new Object[] {"220868", 3},
                new Object[] {"220844", 3}, new Object[] {"220847", 2}, new Object[] {"220857", 2});
    }

    private final String number;
    private final int liveRow;
    private TestServer server;
    private ScreenDriver screen;

    public TrackInfoTest(String number, int liveRow)
    {
        this.number = number;
        this.liveRow = liveRow;
    }

    @Before
    public void open() throws Exception
    {
        // The server starts before the screen, so requests the screen makes while opening are
        // answered.
        server = new TestServer();
        screen = new ScreenDriver("Audio " + number);
    }

    @After
    public void close()
    {
        server.close();
    }

    @Test
    public void showsTrackInfoForAStreamAnAssetAndAFile() throws Exception
    {
        String stream = screen.rowTitle(liveRow);
        screen.pick(liveRow, 6);
        ServiceHost.await(() -> ScreenDriver.dialogText(R.id.title_text) != null);
        // The title is the row's title followed by the song field from the status page the server
        // sends for /7.html.
        assertEquals(stream + "\n\nArtist - Song", ScreenDriver.dialogText(R.id.title_text));
        assertTrue(ScreenDriver.dialogText(R.id.shoutcast_text).startsWith("Online"));

        screen.closeInfo();
        screen.pick(0, 6);
        ServiceHost.await(() -> "Tone".equals(ScreenDriver.dialogText(R.id.title_text)));
        assertEquals("A short tone", ScreenDriver.dialogText(R.id.description_text));

        String remote = TestServer.BASE + "/Audio" + number + "/track.wav";
        // Metadata is keyed by DataSource, here the URL with an empty header map, and is found
        // only if the retriever is given an equal source.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(remote, new HashMap<String, String>()), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
        screen.closeInfo();
        screen.pick(1, 6);
        ServiceHost.await(() -> "Remote track".equals(ScreenDriver.dialogText(R.id.title_text)));
        assertEquals("Band", ScreenDriver.dialogText(R.id.artist_text));
    }

    @Test
    public void trackInfoFailures() throws Exception
    {
        // With the status page gone the server answers 404, so fetching the stream's info ends in
        // a toast.
        server.remove("/7.html");
        screen.pick(liveRow, 6);
        ServiceHost.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unable to get the track info", ShadowToast.getTextOfLatestToast());
        // A status page that failed is not asked again: the dialog opens at once.
        screen.pick(liveRow, 6);
        ServiceHost.idle();
        // Only the row title is shown, with no song line, since the status page is not fetched.
        assertEquals(screen.rowTitle(liveRow), ScreenDriver.dialogText(R.id.title_text));

        screen.closeInfo();
        ((AudioItem) ((TrackListAdapter) screen.recycler().getAdapter()).getItem(0)).uri = "missing.wav";
        screen.pick(0, 6);
        ServiceHost.idle();
        assertEquals("Tone", ScreenDriver.dialogText(R.id.title_text));
        assertEquals("A short tone", ScreenDriver.dialogText(R.id.description_text));
    }
}
