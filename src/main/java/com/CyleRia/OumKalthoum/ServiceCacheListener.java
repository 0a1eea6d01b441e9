/*
 * Forwards each cache status change, with its URL and new state unchanged, to
 * AudioCacheService.broadcastStatusChange; it keeps no state beyond the service reference.
 */
package com.CyleRia.OumKalthoum;

/**
 * The listener AudioCacheService sets on its cache map: each status change goes out as a
 * STATUS_CHANGE broadcast.
 */
final class ServiceCacheListener implements CacheListener {

    final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {

        this.service = service;
    }

    @Override
    public final void onStatusChanged(String url, CacheState status) {

        this.service.broadcastStatusChange(url, status);
    }
}
