/*
 * Stores the cache service on Audio95482 when the binding connects and at once asks it to load the
 * named cache file. On disconnect the reference is set to null, so callers see null while the
 * service is gone.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service for Audio95482 and queues loading of its cache file.
 */
final class Audio95482CacheConnection implements ServiceConnection {
    final Audio95482 audio;

    Audio95482CacheConnection(Audio95482 instance) {
        audio = instance;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.audioCacheService.queueCacheLoad("Audio95482_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.audioCacheService = null;
    }
}
