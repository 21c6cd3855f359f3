/*
 * A LinearLayout that uses its first onDraw to copy the canvas's largest bitmap width and height
 * into TextureSizeLimits when the canvas is hardware accelerated, and then stops drawing itself.
 */
package com.mivorio.dev681525.app699444;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MaxTextureSizeLinearLayout extends LinearLayout {

    public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layouts skip onDraw by default, so clearing this flag lets onDraw run and read the
        // limits.
        setWillNotDraw(false);
    }

    public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if(canvas.isHardwareAccelerated()){
                TextureSizeLimits.maxWidth = canvas.getMaximumBitmapWidth();
                TextureSizeLimits.maxHeight = canvas.getMaximumBitmapHeight();
            }
        }

        // Drawing is switched off after the first pass, whether or not the limits were recorded.
        setWillNotDraw(true);
    }
}
