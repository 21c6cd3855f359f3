/*
 * Checks that the app runs as MivorioApplication and that the launcher Dashboard lists every entry
 * of R.array.dashboard_titles, in the same order and with nothing else.
 */
package com.mivorio.dev681525.app699444;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest
{

    @Test
    public void appStartsOnTheLauncherListingTheScreens()
    {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MivorioApplication);
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        // The list is taken as the first child of the activity's content view, which is where the
        // dashboard puts it.
        ListView list = (ListView) ((ViewGroup) dashboard.findViewById(android.R.id.content)).getChildAt(0);
        String[] titles = dashboard.getResources().getStringArray(R.array.dashboard_titles);
        assertEquals(titles.length, list.getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], list.getItemAtPosition(i));
        }
    }
}
