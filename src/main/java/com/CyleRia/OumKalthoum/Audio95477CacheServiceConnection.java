/*
 * Keeps Audio95477's audioCacheService set only while the binding is connected. On connect it
 * queues the cache file load at once, and on disconnect it clears the field.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service for Audio95477 and queues loading of its cache file.
 */
final class Audio95477CacheServiceConnection implements ServiceConnection {
    final Audio95477 audio;

    Audio95477CacheServiceConnection(Audio95477 instance) {
        audio = instance;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder wrapping an AudioCacheService; any other binder or
        // service type fails the cast with ClassCastException.
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.audioCacheService.queueCacheLoad("Audio95477_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.audioCacheService = null;
    }
}
