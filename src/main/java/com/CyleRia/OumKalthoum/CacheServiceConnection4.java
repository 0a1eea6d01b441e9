/*
 * Stores the cache service on connect, marks it bound and queues a load of this screen's cache
 * file. A disconnect clears the bound flag and drops listTask.
 */
package com.CyleRia.OumKalthoum;

final class CacheServiceConnection4 implements android.content.ServiceConnection {
    final Audio95484 audio;
    CacheServiceConnection4(Audio95484 audio) {
        this.audio = audio;
    }
    @Override
    public void onServiceConnected(android.content.ComponentName className, android.os.IBinder service) {
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.cacheServiceBound = true;
        audio.audioCacheService.queueCacheLoad("Audio95484_cache.dat");
    }
    @Override
    public void onServiceDisconnected(android.content.ComponentName className) {
        audio.cacheServiceBound = false;
        audio.listTask = null;
    }
}
