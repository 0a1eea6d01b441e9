package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and queues loading of this activity's cache file.
 */
final class CacheServiceConnection9 implements ServiceConnection {
    final Audio95494 activity;

    CacheServiceConnection9(Audio95494 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        ServiceBinder serviceBinder = (ServiceBinder) binder;
        this.activity.cacheService = (AudioCacheService) serviceBinder.getService();
        this.activity.cacheBound = true;
        // The file name must stay distinct per activity so their caches do not overwrite each
        // other.
        this.activity.cacheService.queueCacheLoad("Audio95494_cache.dat");
        Audio95494.getCurrentPlayOrder();
    }

    /**
     * Clears the bound flag first so other code stops using the lost service.
     */
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.cacheBound = false;
        Audio95494.onCacheDisconnected(this.activity);
        Audio95494.getCurrentPlayOrder();
    }
}
