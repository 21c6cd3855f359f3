package com.mivorio.dev681525.app699444;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service: no ad network is part of this project, so it shows no ads.
 */
final class AdHelper {

    private AdHelper() {
    }

    /** Puts the banner into the screen's ad container; there is none to attach here. */
    static void attachAd(Activity activity, LinearLayout container) {
    }

    /** Refreshes the banner when the screen returns; there is none here. */
    static void refresh() {
    }

    /** An interstitial ad has been dealt with; there is none here to count. */
    static void onInterstitialHandled() {
    }
}
