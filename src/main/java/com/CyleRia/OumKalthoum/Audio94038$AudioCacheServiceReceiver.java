package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens to broadcasts from the audio caching service.
 */
public class Audio94038$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio94038 activity;

	/**
	 * The cache service's broadcasts need no reaction here.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
