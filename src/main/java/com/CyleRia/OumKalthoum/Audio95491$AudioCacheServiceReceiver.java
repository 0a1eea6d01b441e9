package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95491$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * Never assigned here; onReceive needs it set before a broadcast arrives.
	 */
	Audio95491 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		activity.cacheServiceStopped();
	}
	
}
