/*
 * Binds the cache service into Audio95479. Connecting stores the service, sets cacheServiceBound
 * and queues the load of the screen's cache file. Disconnecting clears the flag and drops
 * playbackTask.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
    final Audio95479 owner;

    CacheServiceConnection2(Audio95479 a) { owner = a; }

    @Override
    public final void onServiceConnected(ComponentName cn,
            IBinder binder) {
        // Both casts assume a ServiceBinder that wraps an AudioCacheService.
        owner.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        owner.cacheServiceBound = true;
        owner.audioCacheService.queueCacheLoad("Audio95479_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName cn) {
        owner.cacheServiceBound = false;
        owner.playbackTask = null;
    }
}
