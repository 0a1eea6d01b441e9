package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the audio cache service's broadcasts. Currently takes no action.
 */
public class Audio94046$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Audio94046 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Nothing to do.
	}
}
