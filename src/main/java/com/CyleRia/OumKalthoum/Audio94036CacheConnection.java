/*
 * Stores the bound cache service on the Audio94036 activity, sets serviceReady and queues loading
 * of its own cache file. On disconnect it clears serviceReady and drops the load task.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio94036CacheConnection implements ServiceConnection {
    final Audio94036 audio;

    Audio94036CacheConnection(Audio94036 instance) {
        audio = instance;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.serviceReady = true;
        audio.audioCacheService.queueCacheLoad("Audio94036_cache.dat");

    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.serviceReady = false;
        audio.loadTask = null;
    }
}
