/*
 * Lays out children as a LinearLayout, reading one integer from its styled attributes (default
 * 300) into duration and loading a fade animation from resources at construction. It also holds a
 * listener that sets the panel to GONE once an animation it is attached to ends. The visible flag
 * starts false. SavedState parcels one int after the base view state.
 */
package com.mivorio.dev681525.app699444;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {
    private int duration;
    private boolean visible;
    Animation.AnimationListener animationListener;

    public SlidingPanel(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        // Fallback kept when the attribute is absent, because getInt below defaults to the same
        // 300.
        this.duration = 300;
        this.visible = false;
        this.fadeAnimation = null;
        // Hides the panel only at the end of an animation, so it stays on screen while the
        // animation runs.
        this.animationListener = new Animation.AnimationListener() {
            @Override
            public final void onAnimationEnd(final Animation animation) {
                SlidingPanel.this.setVisibility( GONE);
            }

            @Override
            public final void onAnimationRepeat(final Animation animation) {
            }

            @Override
            public final void onAnimationStart(final Animation animation) {
            }
        };
        final TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.SlidingPanel, 0, 0);
        // Index 0 is the first attribute of the SlidingPanel styleable.
        this.duration = attributes.getInt(0, 300);
        // Recycled right after the read, because the array must not be used once recycled.
        attributes.recycle();
        this.fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
    }

    private Animation fadeAnimation;

    /**
     * The int is written after the base state, and the parcel constructor reads it in that same
     * order; changing one side alone misreads the parcel.
     */
    static class SavedState extends View.BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR;
        int savedValue;

        static {
            CREATOR = new Parcelable.Creator<SavedState>() {
                public final SavedState createFromParcel(final Parcel parcel) {
                    return new SavedState(parcel);
                }

                public final SavedState[] newArray(final int n) {
                    return new SavedState[n];
                }
            };
        }

        private SavedState(final Parcel parcel) {
            super(parcel);
            this.savedValue = parcel.readInt();
        }

        public void writeToParcel(final Parcel parcel, final int n) {
            super.writeToParcel(parcel, n);
            parcel.writeInt(this.savedValue);
        }
    }
}
