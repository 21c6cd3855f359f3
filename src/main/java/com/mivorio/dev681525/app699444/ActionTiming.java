/*
 * Four int codes, 0 through 3; the private constructor stops the class from being instantiated.
 */
package com.mivorio.dev681525.app699444;

/**
 * When an interstitial ad runs the caller's action.
 */
final class ActionTiming {

    static final int BEFORE_SHOW = 0;
    static final int AFTER_SHOW = 1;
    static final int ON_CLOSE = 2;
    static final int ON_CLOSE_OR_FAILURE = 3;

    private ActionTiming() {
    }
}
