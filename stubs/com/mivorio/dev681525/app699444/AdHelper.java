package com.mivorio.dev681525.app699444;

/**
 * Stand-in for the ad service: no ad network is part of this project, so it shows no ads.
 */
final class AdHelper {

    private AdHelper() {
    }

    /** An interstitial ad has been dealt with; there is none here to count. */
    static void onInterstitialHandled() {
    }
}
