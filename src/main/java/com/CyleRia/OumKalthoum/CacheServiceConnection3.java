/*
 * Stores the bound cache service on the activity, sets trackInfoRequested and queues a load of
 * "Audio95481_cache.dat". A disconnect clears both fields, so users of audioCacheService must
 * check for null.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {
    final Audio95481 activity;
    CacheServiceConnection3(Audio95481 activity) { this.activity = activity; }
    @Override public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast requires the binder to be a ServiceBinder whose service is an
        // AudioCacheService.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.trackInfoRequested = true;
        activity.audioCacheService.queueCacheLoad("Audio95481_cache.dat");
    }
    @Override public void onServiceDisconnected(ComponentName name) {
        activity.trackInfoRequested = false;
        activity.audioCacheService = null;
    }
}
