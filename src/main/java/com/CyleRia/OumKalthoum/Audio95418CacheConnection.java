/*
 * Connects the activity to the audio cache service. On connect it takes the service from the
 * binder, marks it bound and queues a load of "Audio95418_cache.dat". On disconnect it clears the
 * bound flag and drops loadTask.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio95418CacheConnection
  implements ServiceConnection
{
  Audio95418CacheConnection(Audio95418 audio)
  {
    this.audio = audio;
  }

  public final void onServiceConnected(ComponentName name, IBinder service)
  {
    this.audio.audioCacheService = ((AudioCacheService)((ServiceBinder)service).getService());
    this.audio.cacheServiceBound = true;
    this.audio.audioCacheService.queueCacheLoad("Audio95418_cache.dat");
  }

  public final void onServiceDisconnected(ComponentName name)
  {
    this.audio.cacheServiceBound = false;
    this.audio.loadTask = null;
  }

  final Audio95418 audio;
}
