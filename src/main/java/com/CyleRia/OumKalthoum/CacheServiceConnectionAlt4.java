/*
 * On connect, stores the cache service in player.audioCacheService, sets serviceBound and queues
 * loading of "Audio95472_cache.dat". On disconnect, it clears serviceBound and sets itemLoader to
 * null.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt4 implements ServiceConnection{
    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder){
        player.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        player.serviceBound = true;
        // The load goes through the newly stored field, so the assignment above has to run first.
        player.audioCacheService.queueCacheLoad("Audio95472_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname){
        player.serviceBound = false;
        player.itemLoader = null;
    }

    CacheServiceConnectionAlt4( Audio95472  Audio95472){
        player = Audio95472;
    }

    final Audio95472 player;
}
