package com.mivorio.dev681525.app699444;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView that sizes one or both sides from the drawable's aspect ratio, optionally capped by an
 * ancestor's size.
 */
public class AspectRatioImageView extends ImageView
{

    private final boolean adjustHeight;
    private final boolean adjustWidth;
    private final double heightRatio;
    private final int parentId;
    private final double widthRatio;

    public AspectRatioImageView(Context context, AttributeSet attributeset)
    {
        this(context, attributeset, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attributeset, int i)
    {
        super(context, attributeset, i);
        TypedArray typedarray = context.obtainStyledAttributes(attributeset, CustomViewAttrs.Styleable.AspectRatioImageView, i, 0);
        // Attribute 0 is a bit set: 1 adjusts width, 2 adjusts height, 3 both; if it is absent,
        // neither side is adjusted.
        adjustWidth = (typedarray.getInt(0, 0) & 1) == 1;
        adjustHeight = (typedarray.getInt(0, 0) & 2) == 2;
        // -1 when unset, which turns off the ancestor lookup in onMeasure.
        parentId = typedarray.getResourceId(1, -1);
        widthRatio = typedarray.getFloat(2, 1.0F);
        heightRatio = typedarray.getFloat(3, 1.0F);
        typedarray.recycle();
    }

    protected void onMeasure(int i, int j)
    {
        android.view.View.MeasureSpec.getMode(i);
        android.view.View.MeasureSpec.getMode(j);
        android.view.View.MeasureSpec.getSize(i);
        android.view.View.MeasureSpec.getSize(j);
        int k = getPaddingLeft() + getPaddingRight();
        int l = getPaddingTop() + getPaddingBottom();
        // Space left for content is the spec size minus padding; it is negative when padding
        // exceeds the spec size.
        double d = android.view.View.MeasureSpec.getSize(i) - k;
        double d1 = android.view.View.MeasureSpec.getSize(j) - l;
        // Skipped when both ratios are 1.0, even if an ancestor id is set.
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
                    double d2;
                    double d3;
                    // Only a positive fixed width is used; MATCH_PARENT, WRAP_CONTENT and 0 fall
                    // back to the measured width. Example: width 400, ratio 0.5, padding 20 gives
                    // 180.
                    if(layoutparams.width > 0)
                    {
                        d2 = (double)layoutparams.width * widthRatio - (double)k;
                    } else
                    {
                        d2 = (double)view.getMeasuredWidth() * widthRatio - (double)k;
                    }
                    if(layoutparams.height > 0)
                    {
                        d3 = (double)layoutparams.height * heightRatio - (double)l;
                    } else
                    {
                        d3 = (double)view.getMeasuredHeight() * heightRatio - (double)l;
                    }
                    double d4 = d1;
                    if(d3 > 0.0D)
                    {
                        d4 = d1;
                        if(d1 > d3)
                        {
                            d4 = d3;
                        }
                    }
                    // Each limit only shrinks the space and is ignored unless positive: 300
                    // available with a limit of 180 becomes 180.
                    d1 = d;
                    if(d2 > 0.0D)
                    {
                        d1 = d;
                        if(d > d2)
                        {
                            d1 = d2;
                        }
                    }
                    d = d1;
                    d1 = d4;
                }
                // Stops at the first matching ancestor even when that ancestor has no layout
                // params.
                break;
            }

        }
        Drawable drawable = getDrawable();
        if(drawable != null)
        {
            if(adjustWidth && adjustHeight)
            {
                double d5 = drawable.getIntrinsicWidth();
                double d6 = drawable.getIntrinsicHeight();
                if(d5 > 0.0D && d6 > 0.0D)
                {
                    // The smaller scale makes the drawable fit both sides. Example: 200x100 into
                    // 300x300 scales by 1.5, giving 300x150 plus padding, both as EXACTLY specs.
                    double d7 = Math.min(Math.abs(d / d5), Math.abs(d1 / d6));
                    i = android.view.View.MeasureSpec.makeMeasureSpec((int)(d5 * d7 + 0.5D) + k, android.view.View.MeasureSpec.EXACTLY);
                    j = android.view.View.MeasureSpec.makeMeasureSpec((int)(d7 * d6 + 0.5D) + l, android.view.View.MeasureSpec.EXACTLY);
                    super.onMeasure(i, j);
                } else
                {
                    super.onMeasure(i, j);
                }
            } else
            if(adjustWidth)
            {
                double d8 = drawable.getIntrinsicWidth();
                if(d8 > 0.0D)
                {
                    // Width stays as given; height becomes width times the drawable's height over
                    // its width, rounded by adding 0.5. Without an intrinsic width (-1), the plain
                    // measure is used.
                    j = android.view.View.MeasureSpec.makeMeasureSpec((int)((d * (double)drawable.getIntrinsicHeight()) / d8 + 0.5D) + l, android.view.View.MeasureSpec.EXACTLY);
                    super.onMeasure(i, j);
                } else
                {
                    super.onMeasure(i, j);
                }
            } else
            if(adjustHeight)
            {
                double d9 = drawable.getIntrinsicHeight();
                if(d9 > 0.0D)
                {
                    i = android.view.View.MeasureSpec.makeMeasureSpec((int)((d1 * (double)drawable.getIntrinsicWidth()) / d9 + 0.5D) + k, android.view.View.MeasureSpec.EXACTLY);
                    super.onMeasure(i, j);
                } else
                {
                    super.onMeasure(i, j);
                }
            } else
            {
                super.onMeasure(i, j);
            }
        } else
        {
            super.onMeasure(i, j);
        }
    }
}
