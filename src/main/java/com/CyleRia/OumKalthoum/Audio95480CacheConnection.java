/*
 * Stores the bound AudioCacheService on the Audio95480 activity when connected, queues loading of
 * its cache file, and clears that reference on disconnect.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service for Audio95480 and queues the load of its own cache file.
 */
final class Audio95480CacheConnection implements ServiceConnection {
    final Audio95480 activity;

    Audio95480CacheConnection(Audio95480 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Both casts throw ClassCastException unless the binder is a ServiceBinder returning an
        // AudioCacheService.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.audioCacheService.queueCacheLoad("Audio95480_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Drops the reference until onServiceConnected sets it again.
        activity.audioCacheService = null;
    }
}
