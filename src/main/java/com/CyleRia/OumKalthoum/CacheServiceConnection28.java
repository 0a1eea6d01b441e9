/*
 * Links the activity to the cache service. On connect it stores the service, sets pendingStart and
 * queues loading of the cache file Audio95419_cache.dat. On disconnect it clears pendingStart and
 * drops loadingTask.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection28 implements ServiceConnection {
	
	final Audio95419 player;
	
	CacheServiceConnection28(final Audio95419 player) {
		this.player = player;
	}
	
	@Override
	public final void onServiceConnected(final ComponentName name,
			final IBinder binder) {
		// The binder must be a ServiceBinder wrapping an AudioCacheService, or the casts throw
		// ClassCastException.
		final AudioCacheService theService = (AudioCacheService) ((ServiceBinder) binder)
				.getService();
		
		this.player.cacheService = theService;
		this.player.pendingStart = true;
		
		this.player.cacheService.queueCacheLoad("Audio95419_cache.dat");
	}
	
	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		this.player.pendingStart = false;
		// The bound flag is cleared before the pending loader is dropped.
		this.player.loadingTask = null;
	}
	
}
