package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94057$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio94057 activity;
	
	
	/****************************************************************************************
	 * Overrides *
	 *************/
	@Override 
	public void onReceive(Context context, Intent intent) 
	{
		// The activity field is never set here, so it must be assigned before a broadcast arrives
		// or this call throws.
		Audio94057 activity = this.activity;
		activity.clearAudioStatus();
	}
}
