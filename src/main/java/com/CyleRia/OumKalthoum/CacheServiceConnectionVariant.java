/*
 * Hooks the cache service into the player. On connect it stores the service, sets timerRunning and
 * queues a load of the Audio95501_cache.dat data. On disconnect it clears timerRunning and drops
 * the player's activeTask reference.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionVariant implements ServiceConnection {
  CacheServiceConnectionVariant(final Audio95501 player) {
    this.player = player;
  }

  @Override
  public final void onServiceConnected(final ComponentName name, final IBinder service) {
    final ServiceBinder binder = (ServiceBinder) service;
    player.cacheService = (AudioCacheService) binder.getService();
    player.timerRunning = true;

    player.cacheService.queueCacheLoad("Audio95501_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(final ComponentName name) {
    // The flag and the pending task are cleared together.
    player.timerRunning = false;
    player.activeTask = null;
  }

  final Audio95501 player;
}
