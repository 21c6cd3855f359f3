/*
 * Opens one screen the way a user would and offers the actions the screen tests use. After each
 * action it runs, through ServiceHost, whatever intents and services that action started. The
 * constructor binds the real AudioService and AudioCacheService first, then taps the launcher row
 * and builds the started activity from the very intent the launcher sent. Row helpers lay the
 * RecyclerView out on every call, and the dialog helpers search every dialog Robolectric has
 * shown.
 */
package com.mivorio.dev681525.app699444;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Drives an audio screen as a user does, with Android's part done by ServiceHost: opened from the
 * launcher, its rows tapped and long-pressed, its buttons and menus used.
 */
final class ScreenDriver
{

    final AudioService audioService;
    ActivityController<? extends Activity> controller;
    Activity activity;

    /** Taps the launcher entry with this title and runs what the screen starts. */
    ScreenDriver(String title) throws Exception
    {
        // Every source the shadow player opens reports a 2000 ms duration and prepares with no
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Services are registered before any screen exists, so the screen's bindService calls find
        // them.
        audioService = ServiceHost.bindServices();
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        // Takes the launcher's ListView to be the first child of its content view.
        ListView list = (ListView) ((ViewGroup) dashboard.findViewById(android.R.id.content)).getChildAt(0);
        // Every matching row is clicked; the loop does not stop at the first match.
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
            }
        }
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertNotNull(title + " is not on the launcher", intent);
        // The class comes from the intent the launcher started, and that same intent is passed on,
        // so the screen sees its extras.
        controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        // visible() attaches the window so views can be clicked; services started during creation
        // run afterwards.
        activity = controller.setup().visible().get();
        ServiceHost.runStartedServices();
    }

    /** A rotation: the screen is destroyed and made again with its saved state. */
    void rotate() throws Exception
    {
        controller.recreate();
        // recreate makes a new activity instance, so the old reference must be replaced.
        activity = controller.get();
        ServiceHost.runStartedServices();
    }

    RecyclerView recycler()
    {
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
        // Rows exist as children only after a layout pass, so each call lays the list out at 480
        // by 800; rows that do not fit are not children.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 800);
        return recycler;
    }

    String rowTitle(int row)
    {
        return ((TextView) recycler().getChildAt(row).findViewById(R.id.track_row_title)).getText().toString();
    }

    int rowCount()
    {
        // Counts laid-out children, not adapter items.
        return recycler().getChildCount();
    }

    void tapRow(int row) throws Exception
    {
        recycler().getChildAt(row).performClick();
        ServiceHost.runStartedServices();
    }

    /** Long-presses a row and returns its context menu. */
    ContextMenuBuilder longPress(int row)
    {
        // The row's own context-menu listener fills this menu without showing it, and its items
        // can be passed to the activity.
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        recycler().getChildAt(row).createContextMenu(menu);
        return menu;
    }

    /** Long-presses a row and picks the menu entry of that group. */
    void pick(int row, int group) throws Exception
    {
        ContextMenuBuilder menu = longPress(row);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // The first entry in the group wins, and the activity handles it as though the user
            // had tapped it.
            if (item.getGroupId() == group) {
                activity.onContextItemSelected(item);
                ServiceHost.runStartedServices();
                return;
            }
        }
        // Reached only when the long-press menu has no entry in that group.
        throw new AssertionError("no entry of group " + group);
    }

    void click(int id) throws Exception
    {
        activity.findViewById(id).performClick();
        ServiceHost.runStartedServices();
    }

    void menu(int id) throws Exception
    {
        shadowOf(activity).clickMenuItem(id);
        ServiceHost.runStartedServices();
    }

    String text(int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The user closes the track-info dialog. Robolectric's showDialog prepares a dialog only when
     * it makes it, where Android's prepares it every time, so the dialog is dropped to be made anew.
     */
    void closeInfo()
    {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only the track-info dialog has a title_text view, so other dialogs stay open.
            if (dialog.isShowing() && dialog.findViewById(R.id.title_text) != null) {
                dialog.dismiss();
            }
        }
        activity.removeDialog(2);
    }

    /** The text of a view in a dialog that is showing. */
    static String dialogText(int id)
    {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return ((TextView) dialog.findViewById(id)).getText().toString();
            }
        }
        // Null means that no showing dialog contains the view yet; ServiceHost.await polls on
        // this.
        return null;
    }
}
