/*
 * On connect, stores the cache service, marks it bound and queues loading of the
 * Audio94057_cache.dat file.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio94057CacheServiceConnection implements ServiceConnection
{
    final Audio94057 audio;

    Audio94057CacheServiceConnection(Audio94057 audio)
    {
        super();
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        AudioCacheService service = (AudioCacheService)((ServiceBinder)binder).getService();
        audio.cacheService = service;
        audio.serviceBound = true;
        audio.cacheService.queueCacheLoad("Audio94057_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Disconnect clears the bound flag and the adapter, but cacheService keeps its reference
        // here.
        audio.serviceBound = false;
        audio.adapter = null;
    }
}
