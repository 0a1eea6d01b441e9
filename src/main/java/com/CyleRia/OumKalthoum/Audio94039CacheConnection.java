/*
 * Unlike Audio94038, no separate bound flag is kept: cacheService going null on disconnect is what
 * marks the link as down.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service for Audio94039 and queues loading of its cache file.
 */
final class Audio94039CacheConnection implements ServiceConnection {
    final Audio94039 audio;

    Audio94039CacheConnection(Audio94039 instance) {
        audio = instance;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.cacheService.queueCacheLoad("Audio94039_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.cacheService = null;
    }
}
