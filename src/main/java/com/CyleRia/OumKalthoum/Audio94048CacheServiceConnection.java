/*
 * Service connection that takes the cache service from the binder, marks it ready and queues
 * loading of Audio94048_cache.dat. On disconnect it clears the ready flag and metadataTask.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio94048CacheServiceConnection
    implements ServiceConnection
{

    Audio94048CacheServiceConnection(Audio94048 audio)
    {
        player = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        player.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        player.isServiceReady = true;
        player.cacheService.queueCacheLoad("Audio94048_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        player.isServiceReady = false;
        // The cacheService field itself stays set after a disconnect; only isServiceReady reports
        // the loss.
        player.metadataTask = null;
    }

    final Audio94048 player;
}
