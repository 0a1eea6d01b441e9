/*
 * On connect, stores the cache service in the Audio94055 player, sets serviceFlag and queues
 * loading of that player's cache file; on disconnect, clears serviceFlag and drops the player's
 * loadTask reference.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection23 implements ServiceConnection {
    final Audio94055 player;

    CacheServiceConnection23(Audio94055 audio) {
        player = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        player.cacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
        player.serviceFlag = true;
        player.cacheService.queueCacheLoad("Audio94055_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        player.serviceFlag = false;
        player.loadTask = null;
    }
}
