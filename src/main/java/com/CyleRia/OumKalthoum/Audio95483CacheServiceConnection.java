/*
 * Service connection callbacks that store the bound cache service on the shared Audio95483
 * instance and keep its cacheServiceBound flag in step with the binding. On connect, the cache
 * load is queued only after the service field and the flag have both been set.
 */
package com.CyleRia.OumKalthoum;

/**
 * Binds the audio cache service to Audio95483 and loads its cache file.
 */
final class Audio95483CacheServiceConnection implements android.content.ServiceConnection {
    final Audio95483 audio;
    Audio95483CacheServiceConnection(Audio95483 audio) {
        this.audio = audio;
    }
    @Override
    public void onServiceConnected(android.content.ComponentName className, android.os.IBinder service) {
        // Sets the ready flag, then queues a cache load from the named data file.
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.cacheServiceBound = true;
        audio.audioCacheService.queueCacheLoad("Audio95483_cache.dat");
    }
    @Override
    public void onServiceDisconnected(android.content.ComponentName className) {
        // audioCacheService is not cleared here, so a non-null audioCacheService alone does not
        // show that the binding is still live.
        audio.cacheServiceBound = false;
        // On disconnect the ready flag drops and the cache state is cleared.
        audio.listTask = null;
    }
}
