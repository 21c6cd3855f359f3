/*
 * Creation is lazy and thread-safe: class initialization runs Holder's INSTANCE initializer
 * exactly once, when it is first read.
 */
package com.mivorio.dev681525.app699444;

/**
 * The app's state, one instance made on first touch (MivorioApplication touches it at startup).
 */
public final class AppState
{

    private AppState()
    {
    }

    static final class Holder
    {
        static final AppState INSTANCE = new AppState();
    }
}
