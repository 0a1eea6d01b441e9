/*
 * Binds the cache service into Audio95478. On connect it stores the service, marks it bound and
 * queues the load of that screen's own cache file. On disconnect it clears the bound flag and
 * playbackTask.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Audio95478 owner;

    CacheServiceConnection(Audio95478 a) { owner = a; }

    @Override
    public final void onServiceConnected(ComponentName cn,
            IBinder binder) {
        // The binder must be a ServiceBinder that wraps an AudioCacheService, or the casts throw.
        owner.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        owner.cacheServiceBound = true;
        owner.audioCacheService.queueCacheLoad("Audio95478_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName cn) {
        owner.cacheServiceBound = false;
        owner.playbackTask = null;
    }
}
