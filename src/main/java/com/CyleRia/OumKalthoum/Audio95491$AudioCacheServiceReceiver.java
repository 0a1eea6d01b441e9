package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95491$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * Never assigned here; onReceive does not use it.
	 */
	Audio95491 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// Every broadcast is ignored: its only call was a constant accessor with no effect.
	}
	
}
