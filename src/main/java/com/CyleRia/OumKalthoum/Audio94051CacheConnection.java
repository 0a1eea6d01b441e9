/*
 * Connection callback that gives Audio94051 its AudioCacheService on bind and queues loading of
 * that activity's own cache file. On disconnect it drops the reference, so a null cacheService
 * marks the service as unavailable.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service for Audio94051 and queues loading of its cache file.
 */
final class Audio94051CacheConnection implements ServiceConnection {
    final Audio94051 audio;

    Audio94051CacheConnection(Audio94051 instance) {
        audio = instance;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.cacheService.queueCacheLoad("Audio94051_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.cacheService = null;
    }
}
