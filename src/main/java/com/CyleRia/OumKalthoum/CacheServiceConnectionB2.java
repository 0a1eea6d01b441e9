/*
 * On connect it stores the cache service taken from the ServiceBinder, sets trackFlag and queues
 * loading of the Audio95414 cache file; on disconnect it clears trackFlag and drops
 * playlistLoader.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionB2 implements ServiceConnection {

    final Audio95414 screen;
    
    CacheServiceConnectionB2(Audio95414 screen) {
        this.screen = screen;
    }
    
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // Stored before queueCacheLoad, which is called through this field; a binder of another
        // type would throw ClassCastException.
        screen.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        screen.trackFlag = true;
        screen.cacheService.queueCacheLoad("Audio95414_cache.dat");
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName className) {
        screen.trackFlag = false;
        // The flag is cleared first, then the loader is dropped.
        screen.playlistLoader = null;
    }
}
