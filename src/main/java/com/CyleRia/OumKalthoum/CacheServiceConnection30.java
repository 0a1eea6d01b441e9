/*
 * Stores the bound cache service on the player and asks it to load the cache file each time it
 * connects. Disconnect clears the bound flag and drops the current loader.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Cache service binder connection. */
final class CacheServiceConnection30 implements ServiceConnection {
    private final Audio95424 player;

    CacheServiceConnection30(Audio95424 player) {
        this.player = player;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        player.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        player.cacheBound = true;
        // The cache file is named on each connect.
        player.cacheService.queueCacheLoad("Audio95424_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        player.cacheBound = false;
        // With currentLoader nulled, code that checks it sees no loader until a new one is
        // assigned.
        player.currentLoader = null;
    }
}
