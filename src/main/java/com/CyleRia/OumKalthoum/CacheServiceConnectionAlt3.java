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
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.serviceConnected = true;
        // The cache file name is per activity, so each activity has its own cache data.
        activity.audioCacheService.queueCacheLoad("Audio94060_cache.dat");
        activity.currentListPosition();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        activity.serviceConnected = false;
        // Drops the cache binding so later code sees no cache service.
        activity.clearCacheBinding();
        activity.currentListPosition();
    }
}
