package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The owner field is never set in this class, so whoever registers this receiver must assign it
 * first.
 */
public class Audio94048$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio94048 owner;

	@Override
	public void onReceive(Context context, Intent intent)
	{
        owner.hidePlaybackBufferingStatus();
	}	
}
