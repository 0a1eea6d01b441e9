package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

    /**
     * When the cache service connects it loads this activity's cache file; playerVisible records
     * whether it is connected.
     */
    final class CacheServiceConnection29
        implements ServiceConnection {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            audio.cacheService = (AudioCacheService) ((ServiceBinder)binder).getService();
            // playerVisible is used here as the connected flag for the cache service.
            audio.playerVisible = true;
            // The file name is specific to this activity, so its cache data is kept apart.
            audio.cacheService.queueCacheLoad("Audio95423_cache.dat");
            Audio95423.getSavedPosition();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // The flag is cleared before the activity reacts to losing the cache service.
            audio.playerVisible = false;
            Audio95423.onCacheDisconnected(audio);
            Audio95423.getSavedPosition();
        }

        final Audio95423 audio;

        CacheServiceConnection29(Audio95423 activity) {
            audio = activity;
        }
    }
