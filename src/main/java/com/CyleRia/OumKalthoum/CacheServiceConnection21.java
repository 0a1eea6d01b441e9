/*
 * Links Audio94052 to the cache service. On connect it takes the service from the binder, marks
 * the cache as bound and queues a load of the activity's own cache file. On disconnect it clears
 * the bound flag.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for cache service.
 */
final class CacheServiceConnection21 implements ServiceConnection {
    final Audio94052 audio;

    CacheServiceConnection21(Audio94052 service) {
        audio = service;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Both casts assume the binder is a ServiceBinder that holds an AudioCacheService; any
        // other binder throws ClassCastException here.
        audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.cacheBound = true;
        audio.cacheService.queueCacheLoad("Audio94052_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.cacheBound = false;
        // The pending task is dropped when the connection drops.
        audio.pendingTask = null;
    }
}
