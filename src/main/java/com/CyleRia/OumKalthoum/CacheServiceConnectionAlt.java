/*
 * Links an Audio95498 screen to the audio cache service. On connect it stores the service, sets
 * serviceConnected and queues its cache file load. On disconnect it clears the flag.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection {
	
	public CacheServiceConnectionAlt(Audio95498 screen) {
		this.screen = screen;
	}
	
	/** Captures the AudioCacheService instance when the service connects. */
	final public void onServiceConnected(ComponentName name, IBinder binder) {
		screen.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		screen.serviceConnected = true;
		screen.audioCacheService.queueCacheLoad("Audio95498_cache.dat");
	}
	
	final public void onServiceDisconnected(ComponentName name) {
		screen.serviceConnected = false;
		// After the flag is cleared, calls access$7800 on the screen.
		Audio95498.access$7800(screen);
	}
	
	final Audio95498 screen;
	
}
