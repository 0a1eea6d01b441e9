/*
 * Binds the Audio94046 player to its AudioCacheService. On connect it keeps the service, sets
 * cacheEnabled and queues loading of the player's own cache file. On disconnect it clears
 * cacheEnabled and drops pendingOperation.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection {
   final Audio94046 player;

   CacheConnection(Audio94046 player) {
      this.player = player;
   }

   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The cast requires the binder to be a ServiceBinder; any other binder type throws
      // ClassCastException here.
      this.player.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.player.cacheEnabled = true;
      this.player.cacheService.queueCacheLoad("Audio94046_cache.dat");
   }

   public final void onServiceDisconnected(ComponentName name) {
      this.player.cacheEnabled = false;
      this.player.pendingOperation = null;
   }
}
