package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A {@link BroadcastReceiver} used to pick up on broadcasts from the audio
 * cache service. Currently takes no action.
 */
public class Audio94042$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	/** 
	 * Reference to the instance of {@link Audio94042 Audio94042} within
	 * whose context and lifespan this BroadcastReceiver operates.
	 */
	Audio94042 owner;
	
	/** 
	 * Standard onReceive event handler for receiving broadcasts.
	 */
	@Override
	public void onReceive(Context context, Intent inttnt) {
		// Nothing to do.
	}
	
}
