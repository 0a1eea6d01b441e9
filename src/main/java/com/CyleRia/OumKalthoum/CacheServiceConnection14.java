package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection for the AudioCacheService
 */
final class CacheServiceConnection14 implements ServiceConnection {
    final Audio95502 audio;

    CacheServiceConnection14(Audio95502 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // As with the audio service, the binder must be a ServiceBinder wrapping an
        // AudioCacheService.
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).a();
        audio.hasPlayerBinding = true;
        // Cache state is kept in this activity's own file, separate from other activities.
        audio.audioCacheService.i("Audio95502_cache.dat");
        Audio95502.getCurrentIndex();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        audio.hasPlayerBinding = false;
        // Lets the activity drop its use of the cache service once it is gone.
        audio.onCacheServiceLost();
        Audio95502.getCurrentIndex();
    }
}
