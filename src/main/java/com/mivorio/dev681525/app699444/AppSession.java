/*
 * Holder's static initializer runs once, on first access to INSTANCE, so the JVM makes exactly one
 * instance without locking.
 */
package com.mivorio.dev681525.app699444;

/**
 * The app's session, one instance made on first touch (MivorioApplication touches it at startup).
 */
public final class AppSession
{

    private AppSession()
    {
    }

    static final class Holder
    {
        static final AppSession INSTANCE = new AppSession();
    }
}
