/*
 * Binds the activity to the cache service. On connect it stores the service, marks it ready and
 * queues a load of the saved cache file; on disconnect it clears the ready flag and the pending
 * task.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Loads the cache state once the cache service is bound.
 */

final class CacheServiceConnection20 implements ServiceConnection {
	
	final Audio94045 activity;
	
	CacheServiceConnection20(Audio94045 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The binder is cast to ServiceBinder, so any other binder type throws here.
		activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		activity.serviceReady = true;
		
		activity.cacheService.queueCacheLoad("Audio94045_cache.dat");
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.serviceReady = false;
		activity.pendingTask = null;
	}
}
