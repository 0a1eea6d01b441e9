/*
 * Holds the binding to AudioCacheService for audio. On connect it stores the service, sets the
 * bound flag and queues a load of the named cache file. On disconnect it clears the flag and the
 * load task.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection for the AudioCacheService
 */
final class CacheServiceConnection14 implements ServiceConnection {
    final Audio95502 audio;

    CacheServiceConnection14(Audio95502 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder holding an AudioCacheService, or the casts throw
        // ClassCastException.
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.cacheServiceBound = true;
        audio.audioCacheService.queueCacheLoad("Audio95502_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        audio.cacheServiceBound = false;
        // The pending cache task is dropped once the service is gone.
        audio.loadTask = null;
    }
}
