package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio caching service and queues loading of this activity's cache
 * file; clears the cache state when the service disconnects.
 */
final class CacheServiceConnection16 implements ServiceConnection {
	final Audio94037 audio;

	CacheServiceConnection16(Audio94037 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		audio.cacheServiceBound = true;
		// The cache file name is per activity, so each activity loads its own cache.
		audio.cacheService.queueCacheLoad("Audio94037_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		audio.cacheServiceBound = false;
		// The cache state is cleared because the service holding it is gone.
		audio.pendingTask = null;
	}
}
