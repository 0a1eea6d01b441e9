/*
 * On connect, stores the cache service, sets pendingStart and queues loading of this player's own
 * cache file, which is separate from the file the primary player loads. On disconnect, clears
 * pendingStart and the track loader.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryCacheConnection implements ServiceConnection {
	final Audio94050 player;

	SecondaryCacheConnection(final Audio94050 player) {
		this.player = player;
	}

	@Override
	public final void onServiceConnected(final ComponentName name,
			final IBinder service) {
		player.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		player.pendingStart = true;
		player.cacheService.queueCacheLoad("Audio94050_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		player.pendingStart = false;
		player.trackLoader = null;
	}
}
