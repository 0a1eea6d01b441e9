package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95490$AudioCacheServiceReceiver extends BroadcastReceiver {    	
	Audio95490 service;

	@Override
	public void onReceive(Context context, Intent intent) {	
		// Ignores the intent and only calls the static hook.
		Audio95490.access$4800();
	}
}
