package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and starts loading the cache file kept for Audio95485.
 */
final class CacheServiceConnection5 implements ServiceConnection {
    final Audio95485 audio;

    CacheServiceConnection5(Audio95485 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName comp, IBinder boundService) {
        ServiceBinder binder = (ServiceBinder) boundService;
        audio.cacheService = (AudioCacheService) binder.getService();
        audio.cacheBound = true;
        // Each activity class uses its own cache file name, so the two do not share entries.
        audio.cacheService.queueCacheLoad("Audio95485_cache.dat");
        Audio95485.access$4800();
    }

    @Override
    public final void onServiceDisconnected(ComponentName comp) {
        audio.cacheBound = false;
        // Clearing the bound flag comes first, so the follow-up step sees the service as gone.
        Audio95485.access$7800(audio);
        Audio95485.access$4800();
    }
}
