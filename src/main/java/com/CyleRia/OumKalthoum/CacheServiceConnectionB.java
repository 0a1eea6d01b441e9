/*
 * Binds Audio95495 to the cache service. Connection stores the service from the binder, sets
 * cacheBound and queues loading of Audio95495_cache.dat. Disconnection clears cacheBound and
 * audioListTask.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionB implements ServiceConnection {
    final Audio95495 activity;

    CacheServiceConnectionB(Audio95495 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // A binder that is not a ServiceBinder throws ClassCastException here.
        ServiceBinder serviceBinder = (ServiceBinder) binder;
        this.activity.audioCacheService = (AudioCacheService) serviceBinder.getService();
        this.activity.cacheBound = true;
        this.activity.audioCacheService.queueCacheLoad("Audio95495_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.activity.cacheBound = false;
        this.activity.audioListTask = null;
    }
}
