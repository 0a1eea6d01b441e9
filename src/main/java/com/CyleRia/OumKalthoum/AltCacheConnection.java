/*
 * Binds the Audio94047 player to its AudioCacheService. On connect it keeps the service, sets
 * serviceBound and queues loading of the player's own cache file. On disconnect it clears the flag
 * and calls clearExpandTask.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheConnection implements ServiceConnection {
   final Audio94047 player;

   AltCacheConnection(Audio94047 player) {
      this.player = player;
   }

   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The cast requires the binder to be a ServiceBinder; any other binder type throws
      // ClassCastException here.
      this.player.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.player.serviceBound = true;
      this.player.cacheService.queueCacheLoad("Audio94047_cache.dat");
   }

   public final void onServiceDisconnected(ComponentName name) {
      this.player.serviceBound = false;
      Audio94047.clearExpandTask(this.player);
   }
}
