/*
 * On connect it stores the cache service taken from the ServiceBinder, sets serviceBound and
 * queues loading of the Audio95413 cache file; on disconnect it clears serviceBound and drops
 * loadTask.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionA implements ServiceConnection {
     final Audio95413 screen;
    
    CacheServiceConnectionA(Audio95413 screen) {
        this.screen = screen;
    }
    
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // Stored before queueCacheLoad, which is called through this field.
        screen.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        screen.serviceBound = true;
        screen.cacheService.queueCacheLoad("Audio95413_cache.dat");
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName className) {
        screen.serviceBound = false;
        screen.loadTask = null;
    }
}
