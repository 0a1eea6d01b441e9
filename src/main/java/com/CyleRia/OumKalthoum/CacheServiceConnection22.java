/*
 * Connects Audio95486 to the cache service. On connect it stores the service taken from the
 * binder, marks it bound and queues loading of the activity's own cache file. On disconnect it
 * clears the bound flag and loadTask.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection22 implements ServiceConnection {
    final Audio95486 audio;

    CacheServiceConnection22(Audio95486 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName comp, IBinder boundService) {
        // The cast assumes the binder is a ServiceBinder; any other binder type throws
        // ClassCastException.
        ServiceBinder binder = (ServiceBinder) boundService;
        audio.cacheService = (AudioCacheService) binder.getService();
        audio.serviceBound = true;
        // This runs only after cacheService is assigned, because the call goes through that field.
        audio.cacheService.queueCacheLoad("Audio95486_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName comp) {
        audio.serviceBound = false;
        audio.loadTask = null;
    }
}
