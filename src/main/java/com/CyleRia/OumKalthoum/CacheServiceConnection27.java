/*
 * Binds the activity to the cache service. On connect it stores the service, marks it bound and
 * queues a load of a fixed cache file. On disconnect it clears the bound flag and the background
 * task reference.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection27 implements ServiceConnection {
    final Audio95416 activity;

    CacheServiceConnection27(Audio95416 audio95416) {
        this.activity = audio95416;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or the casts
        // throw.
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        // cacheServiceBound is set before the load is queued, and it is cleared again on disconnect.
        this.activity.cacheServiceBound = true;
        this.activity.cacheService.queueCacheLoad("Audio95416_cache.dat");
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName className) {
        this.activity.cacheServiceBound = false;
        this.activity.backgroundTask = null;
    }
}
