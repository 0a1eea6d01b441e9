/*
 * On connect, stores the cache service, marks the player ready and queues a load of the fixed
 * "Audio94042_cache.dat" file. On disconnect, clears the ready flag and infoTask but keeps the
 * service reference.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection18
  implements ServiceConnection
{
  final Audio94042 audio;

  CacheServiceConnection18(Audio94042 audio)
  {
    this.audio = audio;
  }

  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.audio.cacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
    this.audio.playerReady = true;
    this.audio.cacheService.queueCacheLoad("Audio94042_cache.dat");
  }

  public final void onServiceDisconnected(ComponentName name)
  {
    this.audio.playerReady = false;
    this.audio.infoTask = null;
  }
}
