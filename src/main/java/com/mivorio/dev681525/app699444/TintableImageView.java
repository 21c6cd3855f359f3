/*
 * Tints its image with a color filter taken from a ColorStateList for the current drawable state.
 * Both constructors read the tint from the first TintableImageView attribute. setImageTint
 * replaces the tint and mode at runtime. drawableStateChanged reapplies the filter when the list
 * is stateful, so the color follows state changes such as pressed.
 */
package com.mivorio.dev681525.app699444;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.TintTypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TintableImageView extends ImageView {
	private ColorStateList tint;
	/**
	 * Used until setImageTint sets another mode.
	 */
	private PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;

	public TintableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadAttributes(context, attrs, 0);
	}

	public TintableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		loadAttributes(context, attrs, defStyleAttr);
	}

	private void applyTint() {
		if (tint != null) {
			// Transparent is the fallback when no state in the list matches.
			int e = tint.getColorForState(getDrawableState(), Color.TRANSPARENT);
			setColorFilter(e, tintMode);
		}
	}

	private void loadAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
		try {
			if (context != null) {
				TintTypedArray a = TintTypedArray.obtainStyledAttributes(context,
						attrs, R.styleable.TintableImageView, defStyleAttr, 0);
				// A resource id is resolved through AppCompatResources. An inline color, with id
				// 0, is read straight from the array.
				int resid = a.getResourceId(0, 0);
				try {
					if (resid != 0) { // not existing? using android.content.res.Resources.NotFoundException
						tint = AppCompatResources.getColorStateList(context, resid);
					} else {
						tint = a.getColorStateList(0);
					}
				} finally {
					// In finally, so the array is recycled even if resolving the color throws.
					a.recycle();
				}
				applyTint();
			}
		} catch (Resources.NotFoundException ignored) {
		}
	}

	public final void setImageTint(ColorStateList argbTint, PorterDuff.Mode tintMode) {
		this.tint = argbTint;
		this.tintMode = tintMode;

		if (tint != null) {
			int e = tint.getColorForState(getDrawableState(), Color.TRANSPARENT);
			super.setColorFilter(e, tintMode);
			invalidate();
		} else {
			// A null tint removes any filter rather than leaving the last color.
			super.clearColorFilter();
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();

		// Stateless lists give the same color in every state, so reapplying is skipped.
		if (tint != null && tint.isStateful()) {
			applyTint();
		}
	}
}
