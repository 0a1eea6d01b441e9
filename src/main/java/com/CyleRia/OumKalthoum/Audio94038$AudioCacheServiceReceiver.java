package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens to broadcasts from the audio caching service.
 */
public class Audio94038$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio94038 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any broadcast this receiver gets triggers a copy; activity must be set before
		// registration.
		activity.copyAudioNow();
	}
}
