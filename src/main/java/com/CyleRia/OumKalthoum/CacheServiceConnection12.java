package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Binds the audio cache service and loads the Audio95499 cache state file. */
final class CacheServiceConnection12 implements ServiceConnection {
    final Audio95499 owner;

    CacheServiceConnection12(Audio95499 owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        owner.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        // Marked bound as soon as the service is bound.
        owner.cacheServiceBound = true;
        // Loads the cache state from "Audio95499_cache.dat".
        owner.audioCacheService.queueCacheLoad("Audio95499_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        // Cleared before the pending request is dropped.
        owner.cacheServiceBound = false;
        owner.pendingRequest = null;
    }
}
