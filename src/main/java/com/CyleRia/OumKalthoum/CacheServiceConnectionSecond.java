/*
 * Links Audio94053 to the cache service. On connect it stores the service from the binder, sets
 * serviceReady and queues a load of Audio94053's cache file. On disconnect it clears both the flag
 * and the stored reference.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for cache service.
 */
final class CacheServiceConnectionSecond implements ServiceConnection {
    final Audio94053 audio;

    CacheServiceConnectionSecond(Audio94053 plugin) {
        audio = plugin;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.serviceReady = true;
        audio.audioCacheService.queueCacheLoad("Audio94053_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.serviceReady = false;
        // Clearing the reference as well as the flag means that null checks on audioCacheService
        // also see the service as gone.
        audio.audioCacheService = null;
    }
}
