/*
 * Receives the AudioCacheService binding for Audio95420. On connect it stores the service, sets
 * pendingStart and queues loading of that player's cache file; on disconnect it clears
 * pendingStart and loadingTask.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection3 implements ServiceConnection
{
	final Audio95420 player;

	CacheConnection3(Audio95420 audio95420)
	{
		player = audio95420;
	}

	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		player.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
		player.pendingStart = true;
		player.cacheService.queueCacheLoad("Audio95420_cache.dat");
	}

	public final void onServiceDisconnected(ComponentName componentname)
	{
		player.pendingStart = false;
		player.loadingTask = null;
	}
}
