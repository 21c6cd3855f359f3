/*
 * Checks the app's custom views one at a time, using a set-up Dashboard activity only as their
 * context. The views are built from attribute sets made with Robolectric's builder. The tests then
 * measure them with exact specs or drive them by hand through calls such as setPressed, draw or
 * the animation listener. Each test then reads the measured size, color filter, visibility or
 * drawing flag that results.
 */
package com.mivorio.dev681525.app699444;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutPartsTest
{

    private final Activity activity = Robolectric.buildActivity(Dashboard.class).setup().get();

    /**
     * Builds an EXACTLY measure spec, so the view starts from the given size and any change comes
     * from its own aspect rule.
     */
    private static int exactly(int size)
    {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    /**
     * The 200 by 100 drawable sets a 2:1 ratio; adjust is the flag string for the sides that may
     * change, and withAncestor ties the width to the content ancestor at a ratio of 0.5.
     */
    private AspectRatioImageView aspectView(String adjust, boolean withAncestor)
    {
        Robolectric.AttributeSetBuilder attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.aspectAdjust, adjust);
        if (withAncestor) {
            attrs.addAttribute(R.attr.aspectAncestor, "@android:id/content").addAttribute(R.attr.aspectWidthRatio, "0.5");
        }
        AspectRatioImageView view = new AspectRatioImageView(activity, attrs.build());
        GradientDrawable image = new GradientDrawable();
        image.setSize(200, 100);
        view.setImageDrawable(image);
        return view;
    }

    @Test
    public void aspectRatioImageViewSizesSidesFromTheDrawable()
    {
        // With both sides free and 300 by 300 offered, the width stays 300 and the height becomes
        // 300 × 100 / 200 = 150; with only width, a width of 100 gives a height of 50; with only
        // height, a height of 40 gives a width of 80.
        AspectRatioImageView both = aspectView("width|height", false);
        both.measure(exactly(300), exactly(300));
        assertEquals(300, both.getMeasuredWidth());
        assertEquals(150, both.getMeasuredHeight());

        AspectRatioImageView width = aspectView("width", false);
        width.measure(exactly(100), exactly(300));
        assertEquals(50, width.getMeasuredHeight());

        AspectRatioImageView height = aspectView("height", false);
        height.measure(exactly(300), exactly(40));
        assertEquals(80, height.getMeasuredWidth());
    }

    @Test
    public void aspectRatioImageViewIsCappedByItsAncestor()
    {
        // The ancestor's layout params give it a width of 400, so the 0.5 ratio caps the view at
        // 200 wide and 100 high, even though 300 was offered.
        FrameLayout ancestor = new FrameLayout(activity);
        ancestor.setId(android.R.id.content);
        ancestor.setLayoutParams(new FrameLayout.LayoutParams(400, 400));
        AspectRatioImageView view = aspectView("width|height", true);
        ancestor.addView(view);
        view.measure(exactly(300), exactly(300));
        assertEquals(200, view.getMeasuredWidth());
        assertEquals(100, view.getMeasuredHeight());
    }

    @Test
    public void tintableImageViewTintsForItsState()
    {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.tint, "#ff0000").build();
        TintableImageView view = new TintableImageView(activity, attrs);
        // The tint attribute alone already sets a color filter.
        assertTrue(view.getColorFilter() != null);
        ColorStateList states = new ColorStateList(new int[][] {{android.R.attr.state_pressed}, {}},
                new int[] {Color.BLUE, Color.GREEN});
        view.setImageDrawable(new ColorDrawable(Color.WHITE));
        // Blue when pressed and green otherwise, so pressing must change the filter; a null tint
        // list then removes it.
        view.setImageTint(states, PorterDuff.Mode.SRC_IN);
        Object unpressed = view.getColorFilter();
        view.setPressed(true);
        assertFalse(unpressed.equals(view.getColorFilter()));
        view.setImageTint(null, PorterDuff.Mode.SRC_IN);
        assertEquals(null, view.getColorFilter());
    }

    @Test
    public void slidingPanelIsGoneWhenItsFadeEnds()
    {
        SlidingPanel panel = new SlidingPanel(activity, Robolectric.buildAttributeSet().build());
        // Calling the listener directly, with no real animation, is enough to set the panel to
        // GONE.
        panel.animationListener.onAnimationEnd(null);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void maxTextureSizeLinearLayoutDrawsOnceThenSkips()
    {
        MaxTextureSizeLinearLayout layout = new MaxTextureSizeLinearLayout(activity, null);
        // The layout starts out drawable; after one draw into a 10 by 10 bitmap it marks itself
        // willNotDraw, so later draws are skipped.
        assertFalse(layout.willNotDraw());
        layout.layout(0, 0, 10, 10);
        layout.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        assertTrue(layout.willNotDraw());
    }
}
