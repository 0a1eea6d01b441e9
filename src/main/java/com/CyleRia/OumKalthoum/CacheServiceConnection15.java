/*
 * Tracks the player's binding to the cache service. On connect it stores the service, sets
 * playerReady and queues loading of this player's own cache file. On disconnect it clears
 * playerReady and drops the reference to loadTask.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection15 implements ServiceConnection {
    final Audio95503 player;

    CacheServiceConnection15(Audio95503 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.player.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.player.playerReady = true;
        this.player.cacheService.queueCacheLoad("Audio95503_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.player.playerReady = false;
        this.player.loadTask = null;
    }
}
