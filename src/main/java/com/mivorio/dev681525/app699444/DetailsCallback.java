/*
 * Receives a tag read's result once the background work ends.
 */
package com.mivorio.dev681525.app699444;

/**
 * Told a file's or asset's tags on the main thread; details is null when they could not be read.
 */
interface DetailsCallback {
    void onDetails(TrackDetails details);
}
