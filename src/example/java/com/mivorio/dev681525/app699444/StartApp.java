/*
 * Sets up the media player shadow and ServiceHost, creates a TestServer, then passes the app's
 * launcher intent to launch(). launch() builds the activity that the intent names through setup()
 * and visible(), then runs any services it started. When the tap property names an entry of the
 * first screen's list, that entry is clicked, and launch() builds the activity the click started
 * in place of the first. The final decor view is drawn into an ARGB_8888 bitmap saved as
 * target/screen.png, and printTexts walks the same view tree; the TestServer is closed last.
 */
package com.mivorio.dev681525.app699444;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app in Robolectric the way Android does (the host's part, not one of the tests):
 * MivorioApplication, then the manifest's MAIN/LAUNCHER activity, optionally a tap on the launcher
 * entry whose title is -Dtap=...; saves a picture of the window to target/screen.png and prints
 * the texts on the screen. Run: mvn test -Dtest=StartApp [-Dtap="title"]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{

    @Test
    public void start() throws Exception
    {
        // Android's part: the services bind and run, media plays as two-second sounds, and the
        // remote tracks are served on this machine.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ServiceHost.bindServices();
        TestServer server = new TestServer();
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Activity activity = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        String tap = System.getProperty("tap");
        if (tap != null && !tap.isEmpty()) {
            // The list is taken as the content view's first child; if that child is not a
            // ListView, the cast throws ClassCastException.
            ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            for (int i = 0; i < list.getCount(); i++) {
                // Each item's toString() is compared, so the property must match it exactly, case
                // included.
                if (tap.equals(list.getItemAtPosition(i).toString())) {
                    list.performItemClick(list.getChildAt(i), i, i);
                    activity = launch(shadowOf(activity).getNextStartedActivity());
                }
            }
        }
        View root = activity.getWindow().getDecorView();
        // The decor view has a size here only because launch() made it visible; createBitmap
        // throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " (picture: target/screen.png)");
        printTexts(root);
        server.close();
    }

    private static Activity launch(Intent intent) throws Exception
    {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives create, start, resume and their post-callbacks; visible() attaches the
        // window so the views are measured and laid out before the picture is drawn.
        Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        ServiceHost.runStartedServices();
        return activity;
    }

    private static void printTexts(View view)
    {
        // Returning here skips the whole subtree, so texts inside an invisible or gone parent are
        // never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
