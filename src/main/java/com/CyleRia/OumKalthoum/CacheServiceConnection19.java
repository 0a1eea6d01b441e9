/*
 * Receives the cache service binding for the player. On connect it stores the service, marks the
 * connection live and queues its named cache file to load; on disconnect it clears the flag and
 * the playlist task.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection19 implements ServiceConnection {
	final Audio94043 player;

	CacheServiceConnection19(Audio94043 player) {
		this.player = player;
	}

	public void onServiceConnected(ComponentName className, IBinder service) {
		this.player.audioCacheService = (AudioCacheService) ((ServiceBinder) service)
				.getService();
		this.player.listenerAttached = true;
		// The service field is set before this call, because queueCacheLoad is invoked through it.
		this.player.audioCacheService.queueCacheLoad("Audio94043_cache.dat");
	}

	public void onServiceDisconnected(ComponentName className) {
		this.player.listenerAttached = false;
		this.player.playlistTask = null;
	}
}
