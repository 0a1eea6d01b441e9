package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CompactCacheConnection implements ServiceConnection {
	final Audio94044 player;

	CompactCacheConnection(Audio94044 player) {
		this.player = player;
	}

	/**
	 * Queues this activity's own cache file once the cache service binds.
	 */
	public void onServiceConnected(ComponentName className, IBinder service) {
		this.player.cacheService = (AudioCacheService) ((ServiceBinder) service)
				.getService();
		this.player.serviceReady = true;
		this.player.cacheService.queueCacheLoad("Audio94044_cache.dat");
		Audio94044.access$4800();
	}

	/**
	 * Clears serviceReady before the cleanup calls run.
	 */
	public void onServiceDisconnected(ComponentName className) {
		this.player.serviceReady = false;
		Audio94044.access$7800(this.player);
		Audio94044.access$4800();
	}
}
