/*
 * Takes the cache service binding for the Audio95491 activity and stores the service and
 * cacheBound on it, then queues loading of its cache file. On disconnect it clears cacheBound and
 * drops loadTask.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio95491CacheConnection implements ServiceConnection {
    final private Audio95491 audio;

    Audio95491CacheConnection(Audio95491 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast assumes the bound service hands back a ServiceBinder.
        ServiceBinder binder = (ServiceBinder) service;
        audio.cacheService = (AudioCacheService) binder.getService();
        audio.cacheBound = true;
        String fileName = "Audio95491_cache.dat";
        audio.cacheService.queueCacheLoad(fileName);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        audio.cacheBound = false;
        audio.loadTask = null;
    }
}
