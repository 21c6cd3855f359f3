/*
 * Receives cache status changes and names each item by its uri.
 */
package com.mivorio.dev681525.app699444;

/**
 * Told of every status change of a cached item.
 */
public interface StatusListener {
    void onStatusChanged(String uri, CacheItem.Status status);
}
