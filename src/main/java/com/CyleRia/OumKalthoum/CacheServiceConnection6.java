/*
 * Tracks Audio95487's link to the cache service. On connect it stores the service, sets cacheBound
 * and queues a load of the cache file. On disconnect it clears both, so callers must null-check
 * cacheService.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {
    final Audio95487 audio;

    CacheServiceConnection6(Audio95487 audio) {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.audio.cacheBound = true;
        this.audio.cacheService.queueCacheLoad("Audio95487_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.audio.cacheBound = false;
        this.audio.cacheService = null;
    }
}
