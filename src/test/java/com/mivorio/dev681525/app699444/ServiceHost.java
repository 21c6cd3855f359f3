/*
 * Plays the part of Android that the tests need. Binding hands out the binders of one AudioService
 * and one AudioCacheService kept in static fields. runStartedServices drains Robolectric's queue
 * of started services, handling each IntentService request on a fresh instance and passing each
 * command to the bound service. bindServices must run first, or commands meant for those two
 * services are dropped.
 */
package com.mivorio.dev681525.app699444;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Android's part in the tests: runs the intent services that the app started, and the main looper.
 */
final class ServiceHost
{

    private ServiceHost()
    {
    }

    /**
     * Set by bindServices; while they are null, runStartedServices drops commands meant for them.
     */
    private static AudioCacheService cacheService;
    private static AudioService audioService;

    /** Lets bindService reach a real AudioCacheService and AudioService, as Android would. */
    static AudioService bindServices()
    {
        cacheService = Robolectric.buildService(AudioCacheService.class).create().get();
        // Robolectric's bindService then connects a matching intent to this service's binder.
        register(new Intent(app(), AudioCacheService.class), cacheService.onBind(null));
        audioService = Robolectric.buildService(AudioService.class).create().get();
        register(new Intent("com.mivorio.dev681525.app699444.audio.action.START", null, app(), AudioService.class), audioService.onBind(null));
        return audioService;
    }

    private static void register(Intent intent, IBinder binder)
    {
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
    }

    private static Application app()
    {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs what the app started, until nothing is left: each intent service's request, and each
     * command to the bound AudioService or AudioCacheService.
     */
    static void runStartedServices() throws Exception
    {
        // Idles first, so work already posted to the main looper can start services before the
        // queue is read.
        idle();
        // Idles after each intent, since handling one may post work that starts more services.
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; idle()) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                // Each request gets its own new IntentService, built with that intent and handled
                // on this thread.
                handle(Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create().get(), intent);
            } else if (intent.getAction() == null) {
                // Robolectric lists bindService's intents here too; binding sends no command.
                continue;
            } else if (type == AudioService.class && audioService != null) {
                // Every command is delivered with flags 0 and start id 1.
                audioService.onStartCommand(intent, 0, 1);
            } else if (type == AudioCacheService.class && cacheService != null) {
                cacheService.onStartCommand(intent, 0, 1);
            }
        }
    }

    static void handle(IntentService service, Intent intent) throws Exception
    {
        // getDeclaredMethod finds only a method the service class itself declares; setAccessible
        // is needed because onHandleIntent is protected.
        java.lang.reflect.Method method = service.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
        method.setAccessible(true);
        // An exception thrown inside the handler arrives wrapped in InvocationTargetException.
        method.invoke(service, intent);
    }

    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void await(BooleanSupplier condition) throws InterruptedException
    {
        // At most 1000 rounds of 10 ms, which makes the ten seconds; each round idles the main
        // looper so posted results can land.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Checked once more after the last round, so a condition met in that round still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
