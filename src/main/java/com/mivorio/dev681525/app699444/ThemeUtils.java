/*
 * Resolves theme attributes through the context's theme, to a colour or to a resource id, and
 * wraps a context in a theme.
 */
package com.mivorio.dev681525.app699444;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.view.ContextThemeWrapper;
import android.util.TypedValue;

/**
 * Reads colours and themes from the current theme.
 */
final class ThemeUtils {

    private ThemeUtils() {
    }

    /** The colour a theme attribute holds. */
    static int resolveColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        // An attribute that names a colour resource is looked up; a literal colour is held in
        // data, with resourceId 0.
        return value.resourceId != 0 ? context.getResources().getColor(value.resourceId) : value.data;
    }

    /** The resource id a theme attribute points to; 0 when unset. */
    static int resolveThemeAttr(Context context, int attr) {
        TypedValue value = new TypedValue();
        // An attribute that resolves to a literal value rather than a resource also gives 0.
        return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }

    static Context createThemedContext(Context context, int themeRes) {
        return new ContextThemeWrapper(context, themeRes);
    }

    /** The toolbar's icon and text colour. */
    static int getToolbarColor(Context context) {
        return resolveColor(context, android.R.attr.textColorPrimary);
    }

    /** The dimmed colour for inactive indicators: the colour at half its opacity. */
    static int getToolbarColor(Context context, int fallbackColor) {
        // Only the alpha changes: 255 becomes 127 by integer division, and the context is never
        // read.
        return Color.argb(Color.alpha(fallbackColor) / 2, Color.red(fallbackColor), Color.green(fallbackColor), Color.blue(fallbackColor));
    }
}
