/*
 * onCreate first lets the subclass build its views through the no-argument setContentView() and
 * only then looks up R.id.toolbar, so a screen wanting a toolbar must include it in that layout.
 * The Up button, the options handler and ActivityHelper all read isParentReachable() and
 * getParentClassNamesArray(), which subclasses override; the defaults give no toolbar, no parent
 * and empty analytics strings.
 */
package com.mivorio.dev681525.app699444;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Common base of the app's screens. A screen sets its content in setContentView(), which onCreate
 * calls; with isToolbarEnabled() its R.id.toolbar becomes the action bar, with an Up button to the
 * first of getParentClassNamesArray() when isParentReachable(). Once the screen's onCreate has
 * built its views, onToolbarSwatchReady tells it the toolbar's colours.
 */
public abstract class MivorioActivity extends AppCompatActivity
{

    /**
     * Answers questions about a screen's place among the others.
     */
    public static class ActivityHelper
    {

        public ActivityHelper()
        {
        }

        /** The Up parent can be reached in the given toolbar style: a parent is named. */
        boolean hasReachableParent(Activity activity, String style)
        {
            // The style argument is not consulted: any MivorioActivity with at least one parent
            // class name qualifies, any other Activity does not.
            return activity instanceof MivorioActivity && ((MivorioActivity) activity).getParentClassNamesArray().length > 0;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // With the toolbar disabled or absent from the layout, no support action bar is set here.
        if (isToolbarEnabled() && toolbar != null) {
            setSupportActionBar(toolbar);
            // getSupportActionBar() is non-null here because the toolbar has just been set as the
            // action bar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        if (isToolbarEnabled()) {
            // -1: no icon colour of its own, so the screen takes it from the toolbar's theme.
            onToolbarSwatchReady(ThemeUtils.resolveColor(this, R.attr.colorPrimary), -1);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Home is handled only when a parent is reachable; otherwise it falls through to
        // AppCompat.
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            // Element 0 is read, so isParentReachable() returning true requires at least one
            // parent name. CLEAR_TOP brings back an existing instance of that parent and closes
            // the screens above it, and finish() removes this one as well.
            startActivity(new Intent().setClassName(this, getParentClassNamesArray()[0]).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The screen's menu is in place; the app has no items of its own to add to it, so the last
     * argument, which asks for them, changes nothing.
     */
    public boolean onCreateOptionsMenu(MenuInflater menuInflater, Menu menu, boolean addAppItems)
    {
        return super.onCreateOptionsMenu(menu);
    }

    protected void setToolbarTitle(int titleRes)
    {
        setTitle(titleRes);
    }

    /** Sets the screen's content; called from onCreate. */
    protected void setContentView()
    {
    }

    /** The toolbar's background and icon colours; -1 for none. */
    protected void onToolbarSwatchReady(int backgroundColor, int iconColor)
    {
    }

    protected String getActivityTitleForAnalytics()
    {
        return "";
    }

    protected String getActivityTypeForAnalytics()
    {
        return "";
    }

    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    public String[] getParentClassNamesArray()
    {
        return new String[0];
    }

    protected boolean isDetailActivity()
    {
        return false;
    }

    protected boolean isParentReachable()
    {
        return false;
    }

    protected boolean isToolbarEnabled()
    {
        return false;
    }
}
