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
		// Its only call stood for a constant accessor and is dropped; nothing is left to do.
	}
}
