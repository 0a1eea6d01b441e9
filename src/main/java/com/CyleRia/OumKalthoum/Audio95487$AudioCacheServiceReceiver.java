package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	// BroadcastReceiver that refreshes the activity's cache status when a cache event arrives.
	public class Audio95487$AudioCacheServiceReceiver extends BroadcastReceiver {
		/**
		 * Set from outside; no constructor assigns it, so it must be set before registering or
		 * onReceive throws NullPointerException.
		 */
		Audio95487 activity;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			activity.refreshCacheStatus();
		}
	}
