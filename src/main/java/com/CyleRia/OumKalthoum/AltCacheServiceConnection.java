/*
 * Binds the cache service to the Audio94056 player: on connect it stores the service, marks it
 * bound and queues loading of that player's cache file; on disconnect it clears the bound flag and
 * the player's adapter field.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheServiceConnection
    implements ServiceConnection {

    final Audio94056 player;

    AltCacheServiceConnection(Audio94056 audio94056) {
        player = audio94056;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        player.cacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
        player.serviceBound = true;
        player.cacheService.queueCacheLoad("Audio94056_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        player.serviceBound = false;
        player.adapter = null;
    }
}
