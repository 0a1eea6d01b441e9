/*
 * Binds Audio95494 to the cache service. On connect it stores the service from the binder, marks
 * it bound and queues loading of Audio95494_cache.dat. On disconnect it clears both.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9 implements ServiceConnection {
    final Audio95494 activity;

    CacheServiceConnection9(Audio95494 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // A binder that is not a ServiceBinder throws ClassCastException here.
        ServiceBinder serviceBinder = (ServiceBinder) binder;
        this.activity.s_cacheService = (AudioCacheService) serviceBinder.getService();
        this.activity.m_cacheServiceBound = true;
        this.activity.s_cacheService.queueCacheLoad("Audio95494_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.activity.m_cacheServiceBound = false;
        this.activity.s_cacheService = null;
    }
}
