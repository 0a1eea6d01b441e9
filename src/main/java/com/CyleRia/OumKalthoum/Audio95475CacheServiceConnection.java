/*
 * Stores the bound cache service on the Audio95475 instance and immediately queues a load of its
 * cache file. On disconnect it clears that reference, and the activity's cache actions check it
 * before use.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service for Audio95475 and queues loading of its cache file.
 */
final class Audio95475CacheServiceConnection implements ServiceConnection {
    final Audio95475 audio;

    Audio95475CacheServiceConnection(Audio95475 instance) {
        audio = instance;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is cast to ServiceBinder and its service to AudioCacheService, so a binder of
        // any other type throws ClassCastException here.
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.audioCacheService.queueCacheLoad("Audio95475_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.audioCacheService = null;
    }
}
