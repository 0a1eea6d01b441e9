/*
 * Connection to the cache service for Audio94060: connecting stores the service, sets
 * pendingDialog and queues this activity's cache file for loading; disconnecting clears
 * pendingDialog and sets mPlaylistLoader to null.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt3 implements ServiceConnection {
    final Audio94060 activity;

    CacheServiceConnectionAlt3(Audio94060 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder service) {
        // Both casts fail unless the binder is a ServiceBinder holding an AudioCacheService.
        activity.mAudioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.pendingDialog = true;
        // This activity queues its own cache file name.
        activity.mAudioCacheService.queueCacheLoad("Audio94060_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        activity.pendingDialog = false;
        activity.mPlaylistLoader = null;
    }
}
