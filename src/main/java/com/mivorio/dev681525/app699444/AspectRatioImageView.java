/*
 * Sizes an ImageView so the shown drawable keeps its aspect ratio, deriving the height from the
 * width, the width from the height, or fitting both, as chosen in layout attributes. The
 * constructor reads those attributes once into final fields. onMeasure then takes the space left
 * after padding, may cap it by a fraction of one ancestor's size, and turns the drawable's
 * intrinsic proportions into EXACTLY measure specs for ImageView.onMeasure. With no drawable, no
 * usable intrinsic size or no flag set, the specs go to ImageView unchanged.
 */
package com.mivorio.dev681525.app699444;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView
{

    private final boolean adjustHeight;
    private final boolean adjustWidth;
    private final double heightRatio;
    private final int parentId;
    /**
     * Both ratios default to 1.0; if both stay 1.0, the ancestor lookup is skipped even when
     * parentId is set.
     */
    private final double widthRatio;

    public AspectRatioImageView(Context context, AttributeSet attributeset)
    {
        this(context, attributeset, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attributeset, int defStyleAttr)
    {
        super(context, attributeset, defStyleAttr);
        TypedArray typedarray = context.obtainStyledAttributes(attributeset, R.styleable.AspectRatioImageView, defStyleAttr, 0);
        // Attribute 0 is read as bit flags: 1 keeps the width and derives the height, 2 keeps the
        // height and derives the width, and 3 sets both, so the drawable is fitted inside the
        // available box.
        adjustWidth = (typedarray.getInt(0, 0) & 1) == 1;
        adjustHeight = (typedarray.getInt(0, 0) & 2) == 2;
        parentId = typedarray.getResourceId(1, -1);
        widthRatio = typedarray.getFloat(2, 1.0F);
        heightRatio = typedarray.getFloat(3, 1.0F);
        typedarray.recycle();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        // Space inside the padding; it goes negative if padding exceeds the spec size, which the
        // Math.abs below absorbs in the two-flag case.
        double availableWidth = MeasureSpec.getSize(widthMeasureSpec) - horizontalPadding;
        double availableHeight = MeasureSpec.getSize(heightMeasureSpec) - verticalPadding;
        if(parentId != -1 && (widthRatio != 1.0D || heightRatio != 1.0D))
        {
            // Walk up the ancestors until the one with the configured id is found.
            for(View view = getParent() instanceof View ? (View)getParent() : null; view != null; view = view.getParent() instanceof View ? (View)view.getParent() : null)
            {
                if(view.getId() != parentId)
                {
                    continue;
                }
                android.view.ViewGroup.LayoutParams layoutparams = view.getLayoutParams();
                if(layoutparams != null)
                {
                    double maxWidth;
                    double maxHeight;
                    if(layoutparams.width > 0)
                    {
                        // A positive layout width is a fixed size; MATCH_PARENT and WRAP_CONTENT
                        // are negative, so those fall back to the ancestor's last measured width.
                        // Example: width 1000, widthRatio 0.5 and padding 20 give 480.
                        maxWidth = layoutparams.width * widthRatio - horizontalPadding;
                    } else
                    {
                        maxWidth = view.getMeasuredWidth() * widthRatio - horizontalPadding;
                    }
                    if(layoutparams.height > 0)
                    {
                        maxHeight = layoutparams.height * heightRatio - verticalPadding;
                    } else
                    {
                        maxHeight = view.getMeasuredHeight() * heightRatio - verticalPadding;
                    }
                    // A cap only ever shrinks the available space, and a non-positive cap, such as
                    // from an ancestor not yet measured, is ignored.
                    if(maxHeight > 0.0D && availableHeight > maxHeight)
                    {
                        availableHeight = maxHeight;
                    }
                    if(maxWidth > 0.0D && availableWidth > maxWidth)
                    {
                        availableWidth = maxWidth;
                    }
                }
                // Stops at the first ancestor with the id, even when that ancestor has no layout
                // params.
                break;
            }

        }
        Drawable drawable = getDrawable();
        if(drawable != null)
        {
            if(adjustWidth && adjustHeight)
            {
                double drawableWidth = drawable.getIntrinsicWidth();
                double drawableHeight = drawable.getIntrinsicHeight();
                if(drawableWidth > 0.0D && drawableHeight > 0.0D)
                {
                    // Fits inside both limits: a 200x100 drawable in 480x300 gives scale min(2.4,
                    // 3.0) = 2.4, so 480x240 plus padding; the +0.5 rounds to the nearest pixel.
                    double scale = Math.min(Math.abs(availableWidth / drawableWidth), Math.abs(availableHeight / drawableHeight));
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec((int)(drawableWidth * scale + 0.5D) + horizontalPadding, MeasureSpec.EXACTLY);
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec((int)(scale * drawableHeight + 0.5D) + verticalPadding, MeasureSpec.EXACTLY);
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                } else
                {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else
            if(adjustWidth)
            {
                double drawableWidth = drawable.getIntrinsicWidth();
                if(drawableWidth > 0.0D)
                {
                    // Height follows the available width while the width spec passes through
                    // unchanged; an intrinsic size of -1, as drawables without one report, fails
                    // the > 0 check and leaves both specs as given.
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec((int)((availableWidth * drawable.getIntrinsicHeight()) / drawableWidth + 0.5D) + verticalPadding, MeasureSpec.EXACTLY);
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                } else
                {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else
            if(adjustHeight)
            {
                double drawableHeight = drawable.getIntrinsicHeight();
                if(drawableHeight > 0.0D)
                {
                    // Mirror of the branch above: an available height of 300 on a 200x100 drawable
                    // gives a width of 600 plus padding.
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec((int)((availableHeight * drawable.getIntrinsicWidth()) / drawableHeight + 0.5D) + horizontalPadding, MeasureSpec.EXACTLY);
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                } else
                {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else
            {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
