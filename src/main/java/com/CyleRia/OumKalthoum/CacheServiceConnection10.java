/*
 * Stores the bound AudioCacheService on the Audio95496 screen, sets cacheBound and queues a load
 * of Audio95496_cache.dat. On disconnect it clears cacheBound and audioListTask.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection10 implements ServiceConnection {

    final Audio95496 audio;

    CacheServiceConnection10(Audio95496 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.audio.cacheBound = true;
        // The load is queued on every connect, including rebinds.
        this.audio.audioCacheService.queueCacheLoad("Audio95496_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.cacheBound = false;
        this.audio.audioListTask = null;
    }
}
