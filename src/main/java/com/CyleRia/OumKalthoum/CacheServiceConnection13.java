/*
 * Hooks the cache service into the player. On connect it stores the service, sets ready and queues
 * a load of the Audio95500_cache.dat data. On disconnect it clears ready and drops the player's
 * loadTask reference.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection13 implements ServiceConnection {
  CacheServiceConnection13(final Audio95500 player) {
    this.player = player;
  }

  @Override
  public final void onServiceConnected(final ComponentName name, final IBinder service) {
    final ServiceBinder binder = (ServiceBinder) service;
    player.cacheService = (AudioCacheService) binder.getService();
    player.ready = true;

    player.cacheService.queueCacheLoad("Audio95500_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(final ComponentName name) {
    // The cache refresh task is dropped on disconnect.
    player.ready = false;
    player.loadTask = null;
  }

  final Audio95500 player;
}
