/*
 * On connect, stores the AudioCacheService in Audio94054, sets cacheBound and asks the service to
 * load the activity's own cache file. On disconnect it only clears the flag.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio94054 to the cache service and queues the load of its cache file.
 */
final class CacheServiceConnection33 implements ServiceConnection {
    final Audio94054 activity;

    CacheServiceConnection33(Audio94054 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheBound = true;
        activity.cacheService.queueCacheLoad("Audio94054_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheBound = false;
    }
}
