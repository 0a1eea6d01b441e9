/*
 * Binds the activity to the audio cache service: on connect it stores the service, marks it bound
 * and queues loading of the activity's cache file; on disconnect it clears the bound flag.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection32 implements ServiceConnection {
    CacheServiceConnection32(Audio95474 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;

        // The load is queued only after the service reference and flag are set.
        activity.audioCacheService.queueCacheLoad("Audio95474_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        activity.serviceBound = false;
        // Losing the cache service drops the pending item loader.
        activity.itemLoader = null;
    }

    private final Audio95474 activity;
}
