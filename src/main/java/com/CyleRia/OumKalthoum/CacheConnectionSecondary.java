/*
 * Receives the AudioCacheService binding for Audio95421. On connect it stores the service, sets
 * pendingCacheBind and queues that player's cache file; on disconnect it clears the flag and
 * playlistLoader.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnectionSecondary
	implements ServiceConnection
{
	final Audio95421 player;


	CacheConnectionSecondary(Audio95421 audio95421)
	{
		player = audio95421;
	}

	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		// The cast throws ClassCastException unless the binder is a ServiceBinder whose getService
		// returns an AudioCacheService.
		player.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
		player.pendingCacheBind = true;
		player.audioCacheService.queueCacheLoad("Audio95421_cache.dat");
	}

	public final void onServiceDisconnected(ComponentName componentname)
	{
		player.pendingCacheBind = false;
		player.playlistLoader = null;
	}
}
