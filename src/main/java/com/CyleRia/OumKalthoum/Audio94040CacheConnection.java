/*
 * Connection callback that gives Audio94040 the bound AudioCacheService and starts loading that
 * service's saved cache as soon as the bind completes. On disconnect it clears playerBusy and
 * drops infoLoader.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and starts loading its saved cache from the named file.
 */
final class Audio94040CacheConnection implements ServiceConnection {
    final Audio94040 audio;
    
    Audio94040CacheConnection(Audio94040 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is cast to ServiceBinder, so a bind that returns any other binder type throws
        // ClassCastException here.
        this.audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        // playerBusy is set on connect and cleared on disconnect.
        this.audio.playerBusy = true;

        // The file name must stay the same between runs or the earlier cache is not found.
        this.audio.cacheService.queueCacheLoad("Audio94040_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.playerBusy = false;

        this.audio.infoLoader = null;
    }
}
