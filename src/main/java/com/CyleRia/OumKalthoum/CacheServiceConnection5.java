/*
 * Connects Audio95485 to the cache service. On connect it stores the service, sets serviceBound
 * and queues Audio95485's cache file for loading. On disconnect it clears serviceBound and drops
 * loadTask.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {
    final Audio95485 audio;

    CacheServiceConnection5(Audio95485 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName comp, IBinder boundService) {
        // The cast assumes the binder is a ServiceBinder; any other binder type throws
        // ClassCastException.
        ServiceBinder binder = (ServiceBinder) boundService;
        audio.cacheService = (AudioCacheService) binder.getService();
        audio.serviceBound = true;
        // This runs only after cacheService is assigned, because the call goes through that field.
        audio.cacheService.queueCacheLoad("Audio95485_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName comp) {
        audio.serviceBound = false;
        audio.loadTask = null;
    }
}
