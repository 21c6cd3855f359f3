package com.mivorio.dev681525.app699444;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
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

    /** Lets bindService reach a real AudioCacheService, as Android would. */
    static AudioCacheService bindCacheService()
    {
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioCacheService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(RuntimeEnvironment.getApplication(), AudioCacheService.class), service.onBind(intent));
        return service;
    }

    /** Runs each started intent service's request, one by one, until none is left. */
    static void runStartedServices() throws Exception
    {
        idle();
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; idle()) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                handle(Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create().get(), intent);
            }
        }
    }

    static void handle(IntentService service, Intent intent) throws Exception
    {
        java.lang.reflect.Method method = service.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
        method.setAccessible(true);
        method.invoke(service, intent);
    }

    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void await(BooleanSupplier condition) throws InterruptedException
    {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
