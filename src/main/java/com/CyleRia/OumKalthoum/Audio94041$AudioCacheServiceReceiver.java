package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94041$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * Never assigned here; onReceive needs it set before the receiver is registered.
	 */
	Audio94041 audioPlayer;

	@Override
	public void onReceive(Context ctx, Intent intent) {
    	// The cache service's broadcasts need no reaction here.
	}

}
