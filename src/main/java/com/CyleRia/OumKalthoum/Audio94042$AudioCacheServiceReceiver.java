package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A {@link BroadcastReceiver} used to pick up on broadcasts from the audio
 * cache service; every broadcast refreshes the cache indicators.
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
		// owner is never assigned in this class, so it must be set before the receiver gets its
		// first broadcast.
		this.owner.updateCacheIndicators();
	}
	
}
