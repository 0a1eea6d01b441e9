/*
 * Cache service binding for the compact player. Connecting stores the service, sets
 * cacheServiceBound and queues this player's cache file; disconnecting clears the flag and the
 * load task.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CompactCacheConnection implements ServiceConnection {
	final Audio94044 player;

	CompactCacheConnection(Audio94044 player) {
		this.player = player;
	}

	public void onServiceConnected(ComponentName className, IBinder service) {
		this.player.cacheService = (AudioCacheService) ((ServiceBinder) service)
				.getService();
		this.player.cacheServiceBound = true;
		this.player.cacheService.queueCacheLoad("Audio94044_cache.dat");
	}

	public void onServiceDisconnected(ComponentName className) {
		this.player.cacheServiceBound = false;
		// Goes through a static helper on the player rather than writing a field directly.
		Audio94044.clearLoadTask(this.player);
	}
}
