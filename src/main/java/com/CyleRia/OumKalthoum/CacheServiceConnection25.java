/*
 * Tracks the binding of Audio95412 to AudioCacheService: connecting stores the service and marks
 * the player ready, disconnecting clears that mark and drops listHelper.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection25 implements ServiceConnection {

    final Audio95412 audio;

    CacheServiceConnection25(Audio95412 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or these casts
        // throw ClassCastException.
        this.audio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.audio.playerReady = true;
        // A cache load of Audio95412_cache.dat is queued on every connection, after playerReady is
        // already true.
        this.audio.audioCacheService.queueCacheLoad("Audio95412_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.playerReady = false;
        this.audio.listHelper = null;
    }
}
