/*
 * Stores the bound cache service on the Audio94035 activity, sets serviceBoundFlag and queues
 * loading of that activity's cache file. On disconnect it clears the flag and drops the playlist
 * task.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio94035CacheConnection implements ServiceConnection {
    final Audio94035 audio;

    Audio94035CacheConnection(Audio94035 instance) {
        audio = instance;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.serviceBoundFlag = true;
        audio.cacheService.queueCacheLoad("Audio94035_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.serviceBoundFlag = false;
        audio.playlistTask = null;
    }
}
