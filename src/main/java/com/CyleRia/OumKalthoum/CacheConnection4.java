/*
 * Connects Audio95422 to the cache service. On connect it stores the service, marks it bound and
 * queues a load of this activity's cache file. On disconnect it clears the bound flag and the
 * pending loader.
 */
package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

	final class CacheConnection4
		implements ServiceConnection {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder) {
			audio.mCacheService = (AudioCacheService) ((ServiceBinder)binder).getService();
			audio.mCacheBound = true;
			audio.mCacheService.queueCacheLoad("Audio95422_cache.dat");
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			audio.mCacheBound = false;
			audio.mPendingLoader = null;
		}

		final Audio95422 audio;

		CacheConnection4(Audio95422 activity) {
			audio = activity;
		}
	}
