package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives intents broadcast by the audio cache service.
 *
 */
public class Audio95484$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio95484 activity;
	
	
	/** 
	** Handles a broadcast change to the Audio Cache Service.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Static call; the activity field is not used, and every broadcast is handled the same way
		// whatever its action.
		Audio95484.updateButtons();
	}
}
