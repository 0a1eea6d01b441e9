package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
 * Receive AudioCacheService broadcasts and update the cached tracks.
 */
public class Audio94037$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio94037 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The activity field must be assigned before this receiver is registered, because it is
		// used without a null check.
		activity.updateCachedTracks();
	}

}
