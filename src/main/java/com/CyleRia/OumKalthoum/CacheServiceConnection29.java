/*
 * Connects Audio95423 to the cache service. The service field is stored before queueCacheLoad
 * because that call goes through the stored field. Disconnecting also drops the pending metadata.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

    /**
     * When the cache service connects it loads this activity's cache file; mCacheBound records
     * whether it is connected.
     */
    final class CacheServiceConnection29
        implements ServiceConnection {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder must be a ServiceBinder wrapping an AudioCacheService; any other binder
            // makes these casts throw.
            audio.mCacheService = (AudioCacheService) ((ServiceBinder)binder).getService();
            audio.mCacheBound = true;
            audio.mCacheService.queueCacheLoad("Audio95423_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            audio.mCacheBound = false;
            audio.mPendingMetadata = null;
        }

        final Audio95423 audio;

        CacheServiceConnection29(Audio95423 activity) {
            audio = activity;
        }
    }
