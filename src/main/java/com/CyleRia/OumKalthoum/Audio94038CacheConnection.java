/*
 * Stores the bound AudioCacheService on Audio94038 and queues its cache load; disconnect clears
 * the bound flag and drops loadTask.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the cache service; loads Audio94038's cache file once connected.
 */
final class Audio94038CacheConnection implements ServiceConnection {
	final Audio94038 audio;

	Audio94038CacheConnection(Audio94038 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		audio.cacheServiceBound = true;
		// Queued on every connect, so a rebind loads the file again.
		audio.audioCacheService.queueCacheLoad("Audio94038_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// audioCacheService itself stays set; cacheServiceBound is what shows the link is down.
		audio.cacheServiceBound = false;
		audio.loadTask = null;
	}
}
