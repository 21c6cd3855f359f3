/*
 * Application subclass that installs multidex before anything else loads. In onCreate it stores
 * the application Resources and Context in static fields for getAppContext, then creates the
 * AppState and AppSession singletons at startup, running AppSetup.init between them.
 */
package com.mivorio.dev681525.app699444;

import android.content.Context;
import android.content.res.Resources;
import android.support.multidex.MultiDex;

import com.squareup.leakcanary.RefWatcher;

public class MivorioApplication extends AirBopApplication
{

    private static Context appContext;
    private static Resources resources;
    private RefWatcher sharedInstance;

    public MivorioApplication()
    {
    }

    static Context getAppContext()
    {
        // Returns null until onCreate has run.
        return appContext;
    }

    protected void attachBaseContext(Context context)
    {
        super.attachBaseContext(context);
        // Called right after super so the base context MultiDex needs is already attached.
        MultiDex.install(this);
    }

    public void onCreate()
    {
        super.onCreate();
        sharedInstance = RefWatcher.DISABLED;
        resources = getResources();
        appContext = getApplicationContext();
        // Touch the singletons so they are created at startup.
        AppState appState1 = AppState.Holder.INSTANCE;
        // Only the first read triggers holder class initialization; later reads do not run it
        // again.
        AppState appState2 = AppState.Holder.INSTANCE;
        AppState appState3 = AppState.Holder.INSTANCE;
        AppState appState4 = AppState.Holder.INSTANCE;
        AppSetup.init();
        AppSession appSession1 = AppSession.Holder.INSTANCE;
        AppSession appSession2 = AppSession.Holder.INSTANCE;
    }

}
