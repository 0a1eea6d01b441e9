package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service for Audio95486 and loads that class's own cache file.
 */
final class CacheServiceConnection22 implements ServiceConnection {
    final Audio95486 audio;

    CacheServiceConnection22(Audio95486 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName comp, IBinder boundService) {
        ServiceBinder binder = (ServiceBinder) boundService;
        audio.cacheService = (AudioCacheService) binder.getService();
        audio.cacheBound = true;
        // The file name is separate from the one Audio95485 uses, so the caches stay apart.
        audio.cacheService.queueCacheLoad("Audio95486_cache.dat");
        Audio95486.access$4800();
    }

    @Override
    public final void onServiceDisconnected(ComponentName comp) {
        audio.cacheBound = false;
        // The flag is cleared before the cleanup that reads it.
        Audio95486.access$7800(audio);
        Audio95486.access$4800();
    }
}
