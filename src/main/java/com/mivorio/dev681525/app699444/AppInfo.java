/*
 * Static helpers that read app facts from a Context: the name comes from the app_name string
 * resource, and the accent colour from the theme's colorAccent attribute.
 */
package com.mivorio.dev681525.app699444;

import android.content.Context;

/**
 * Facts about the app for the screens.
 */
final class AppInfo {

    private AppInfo() {
    }

    /** The app's display name, which share texts fall back to; the colour does not change it. */
    static String getAppName(Context context, int color) {
        return context.getString(R.string.app_name);
    }

    static int getAccentColor(Context context) {
        return ThemeUtils.resolveColor(context, R.attr.colorAccent);
    }
}
