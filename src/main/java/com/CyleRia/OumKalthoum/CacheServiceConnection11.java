package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection11 implements ServiceConnection {
	
	public CacheServiceConnection11(Audio95497 screen) {
		this.screen = screen;
	}
	
	/** Captures the AudioCacheService instance when the service connects. */
	final public void onServiceConnected(ComponentName name, IBinder binder) {
		screen.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		screen.cacheBound = true;
		// Cache loading is queued from this screen's own data file as soon as the service
		// connects.
		screen.audioCacheService.queueCacheLoad("Audio95497_cache.dat");
	}
	
	final public void onServiceDisconnected(ComponentName name) {
		screen.cacheBound = false;
		// On disconnect the pending task is dropped, after cacheBound is cleared.
		screen.pendingTask = null;
	}
	
	final Audio95497 screen;
	
}
