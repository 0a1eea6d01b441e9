package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the audio cache service's broadcasts. Currently takes no action.
 */
public class Audio94048$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio94048 owner;

	@Override
	public void onReceive(Context context, Intent intent)
	{
        // Nothing to do.
	}	
}
