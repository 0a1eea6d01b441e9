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
		// Its only call stood for a no-op static of the activity, dropped; a broadcast does nothing.
	}
}
