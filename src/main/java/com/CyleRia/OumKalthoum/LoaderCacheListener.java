/*
 * Holds only the receiver and reaches the service through it on each call. Each url's new
 * CacheState is passed on unchanged, so the broadcast carries exactly what the map reported.
 */
package com.CyleRia.OumKalthoum;

/**
 * The listener set on a cache map that AudioCacheLoader has just loaded: each status change goes
 * out as a STATUS_CHANGE broadcast of the service.
 */
final class LoaderCacheListener implements CacheListener {

    final AudioCacheService$AudioCacheLoaderReceiver receiver;

    LoaderCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {

        this.receiver = receiver;
    }

    @Override
    public final void onStatusChanged(String url, CacheState status) {

        this.receiver.service.broadcastStatusChange(url, status);
    }
}
