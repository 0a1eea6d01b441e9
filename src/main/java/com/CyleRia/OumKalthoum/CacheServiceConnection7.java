/*
 * Links the activity to the cache service. On connect, it stores the service, sets serviceRunning
 * and queues a load of the activity's cache file. On disconnect, it clears serviceRunning and
 * drops trackInfoTask.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {
    final Audio95488 activity;

    CacheServiceConnection7(final Audio95488 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        // The binder must be a ServiceBinder or the cast throws.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.serviceRunning = true;
        activity.audioCacheService.queueCacheLoad("Audio95488_cache.dat");

    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        activity.serviceRunning = false;
        activity.trackInfoTask = null;
    }
}
