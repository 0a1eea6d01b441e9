/*
 * On binding, stores the cache service on the Audio94041 screen, sets playerBusy and queues
 * loading of the "Audio94041_cache.dat" cache file. On disconnect it clears playerBusy and drops
 * infoLoader.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection17 implements ServiceConnection {
    final Audio94041 audio;
    
    CacheServiceConnection17(Audio94041 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.audio.playerBusy = true;

        this.audio.cacheService.queueCacheLoad("Audio94041_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.playerBusy = false;

        this.audio.infoLoader = null;
    }
}
