package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
 * Receive AudioCacheService broadcasts and update the cached tracks.
 */
public class Audio94037$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio94037 activity;

	/**
	 * The cache service's broadcasts need no reaction here.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
