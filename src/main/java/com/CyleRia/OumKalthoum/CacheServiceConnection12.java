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
        // Marked dirty as soon as the service is bound.
        owner.isDirty = true;
        // Loads the cache state from "Audio95499_cache.dat".
        owner.audioCacheService.loadCache("Audio95499_cache.dat");
        Audio95499.currentPosition();
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        // Cleared before the service is released.
        owner.isDirty = false;
        Audio95499.releaseCacheService(owner);
        Audio95499.currentPosition();
    }
}
