/*
 * Abstract base for interstitial ad helpers, with static state about audio playback shared by
 * every helper. showInterstitial stores an action and runs it at the moment that subclasses choose
 * through getAdState: before display, after display, on close, or on close or failure. Each path
 * reports to AdHelper.onInterstitialHandled. A single broadcast receiver listens for playback
 * state changes and keeps the current item on a Paused broadcast if one was requested.
 */
package com.mivorio.dev681525.app699444;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class InterstitialHelperBase {
    /**
     * A null value means no receiver is registered, so the register method skips a second
     * registration.
     */
    private static AudioServiceReceiver stateReceiver = null;

    boolean enabled = true;

    /* package */
    static Context appContext;
    /* package */
    static boolean awaitingItem = false;
    /* package */
    static AudioItem currentItem = null;
    /* package */
    static boolean stateChanged = false;

    /**
     * Holds the action until its timing comes. runPendingAction clears it, so a later path finds
     * nothing to run.
     */
    private Runnable pendingAction;

    /* package */
    static void registerStateReceiver(Context context) {
        if (stateReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev681525.app699444.broadcast.STATE_CHANGED");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            stateReceiver = new AudioServiceReceiver();
            // Registration goes through AudioCacheService and not through the context directly.
            AudioCacheService.registerAppReceiver(context, stateReceiver, intentFilter);
        }
    }

    /* package */
    static void unregisterStateReceiver(Context context) {
        if (stateReceiver != null) {
            try {
                context.unregisterReceiver(stateReceiver);
            }
            catch (IllegalArgumentException e) {
                new StringBuilder("IllegalArgumentException calling unRegisterReceiver: ").append(e.getMessage());
                e.printStackTrace();
            }

            // The field is cleared even after a failure, so the next register call creates a new
            // receiver.
            stateReceiver = null;
        }
    }

    public static class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ((intent != null) && ("com.mivorio.dev681525.app699444.broadcast.STATE_CHANGED".equals(intent.getAction()))) {
                String state = intent.getStringExtra("com.mivorio.dev681525.app699444.extra.STATE");

                // The state extra must name an AudioService.PlaybackState constant; a missing or
                // unknown name makes valueOf throw.
                AudioService.PlaybackState internalState = AudioService.PlaybackState.valueOf(state);

                switch (internalState) {
                    case Paused:
                        // Only the first Paused broadcast after awaitingItem is set captures the
                        // item, because clearing the flag ignores later ones.
                        if (awaitingItem) {
                            currentItem = intent.getParcelableExtra("com.mivorio.dev681525.app699444.extra.CURRENT_ITEM");
                            awaitingItem = false;
                        }

                        break;

                    default:
                        break;
                }
            }
        }
    }

    protected abstract int getAdState();

    protected abstract boolean isAdAvailable(Activity activity);

    /**
     * With BEFORE_SHOW, the action runs before displayAd. With AFTER_SHOW, or when displayAd
     * returns false, it runs afterwards. The close timings leave it for onAdClosed or onAdFailed.
     * The method returns displayAd's result.
     */
    public final boolean showInterstitial(final Activity activity, final Runnable action) {
        pendingAction = action;

        if (getAdState() == ActionTiming.BEFORE_SHOW) {
            runPendingAction();
            AdHelper.onInterstitialHandled();
        }

        boolean isAvailable = displayAd(activity);

        // A failed display runs any action still pending whatever the timing, so the action is not
        // left waiting for a close that never comes.
        if (!isAvailable || (getAdState() == ActionTiming.AFTER_SHOW)) {
            runPendingAction();
            AdHelper.onInterstitialHandled();
        }

        return isAvailable;
    }

    protected abstract boolean isAdLoaded();

    protected abstract boolean displayAd(final Activity activity);

    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    /**
     * Both close timings run the action, and AdHelper is told in every case.
     */
    protected final void onAdClosed() {
        if ((getAdState() == ActionTiming.ON_CLOSE) || (getAdState() == ActionTiming.ON_CLOSE_OR_FAILURE)) {
            runPendingAction();
        }

        AdHelper.onInterstitialHandled();
    }

    /**
     * Under ON_CLOSE, a failure reports to AdHelper but leaves the action pending.
     */
    protected final void onAdFailed() {
        if (getAdState() == ActionTiming.ON_CLOSE_OR_FAILURE) {
            runPendingAction();
        }

        AdHelper.onInterstitialHandled();
    }

    protected void onActivityResumed(final Activity activity) {

    }
}
