package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection32 implements ServiceConnection {
    CacheServiceConnection32(Audio95474 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheServiceBound = true;

        // The cache is loaded as soon as the service connects, before other code uses the service.
        activity.audioCacheService.loadCache("Audio95474_cache.dat");

        Audio95474.getPlaylistId();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        activity.cacheServiceBound = false;
        // Losing the cache service marks every cache item as stopped.
        activity.refreshAllCacheItemsStopped();

        Audio95474.getPlaylistId();
    }

    private final Audio95474 activity;
}
