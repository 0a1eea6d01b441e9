/*
 * Binds the activity to its AudioCacheService, storing the service and bound flag on connect and
 * queuing a load of the saved cache file; disconnect clears the flag and the pending task
 * reference.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection8 implements ServiceConnection {
    final Audio95493 activity;

    CacheServiceConnection8(Audio95493 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.serviceBound = true;
        this.activity.cacheService.queueCacheLoad("Audio95493_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.serviceBound = false;
        this.activity.pendingTask = null;
    }
}
