/*
 * Connects Audio95476 to its cache service. On connection, the activity's audioCacheService field
 * is set from the binder and a load of the named cache file is queued. On disconnection, the field
 * is set back to null, so later code sees no service.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service for Audio95476 and queues loading of its cache file.
 */
final class Audio95476CacheServiceConnection implements ServiceConnection {
    final Audio95476 audio;

    Audio95476CacheServiceConnection(Audio95476 instance) {
        audio = instance;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.audioCacheService.queueCacheLoad("Audio95476_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.audioCacheService = null;
    }
}
