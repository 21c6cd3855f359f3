/*
 * init has an empty body, so calling it once or many times changes nothing.
 */
package com.mivorio.dev681525.app699444;

/**
 * One-time setup that MivorioApplication runs at startup; this app has nothing to set up there.
 */
final class AppSetup
{

    private AppSetup()
    {
    }

    static void init()
    {
    }
}
