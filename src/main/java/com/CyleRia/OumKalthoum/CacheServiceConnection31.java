/*
 * On bind, stores the cache service on the player, sets cacheBound and queues loading of the
 * "Audio95428_cache.dat" file. On disconnect, it clears cacheBound and drops pendingTask.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection31 implements ServiceConnection{
    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder){
        player.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        player.cacheBound = true;
        // queueCacheLoad is called through the field that was just assigned, so the field must be
        // set before the call.
        player.cacheService.queueCacheLoad("Audio95428_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname){
        player.cacheBound = false;
        player.pendingTask = null;
    }

    CacheServiceConnection31(Audio95428 audio95428){
        player = audio95428;
    }

    final Audio95428 player;
}
