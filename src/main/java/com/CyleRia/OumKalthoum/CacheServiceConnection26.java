/*
 * Receives the binding to the cache service, stores it on the shared Audio95415 object, and queues
 * loading of the saved cache file as soon as the service is connected.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection26 implements ServiceConnection {
    final Audio95415 audio;

    CacheServiceConnection26(Audio95415 this$0) {
        this.audio = this$0;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder is cast to ServiceBinder, so this connection only works with a service whose
        // binder is of that type.
        this.audio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.audio.serviceStarted = true;
        // The load is queued only after cacheService is assigned, so later reads of the field find
        // the service already set.
        this.audio.cacheService.queueCacheLoad("Audio95415_cache.dat");
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.serviceStarted = false;
        // On disconnect, loadTask is dropped and serviceStarted is cleared, but the stale
        // cacheService reference is kept.
        this.audio.loadTask = null;
    }
}
