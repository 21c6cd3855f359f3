/*
 * The weak reference does not keep the service alive, so clients must expect get() to return null.
 */
package com.mivorio.dev681525.app699444;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Hands a bound client the service itself, weakly held.
 */
public class ServiceBinder<T> extends Binder {

    public final WeakReference<T> service;

    public ServiceBinder(T service) {
        this.service = new WeakReference<T>(service);
    }
}
