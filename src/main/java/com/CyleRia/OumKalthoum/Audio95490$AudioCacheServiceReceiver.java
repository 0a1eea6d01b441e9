package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95490$AudioCacheServiceReceiver extends BroadcastReceiver {    	
	Audio95490 service;

	@Override
	public void onReceive(Context context, Intent intent) {	
		// Its only call stood for a no-op static of the activity, dropped; a broadcast does nothing.
	}
}
