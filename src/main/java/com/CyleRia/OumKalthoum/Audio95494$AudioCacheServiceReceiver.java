package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95494$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio95494 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Ignores the intent's contents; every broadcast received leads to the same call.
		Audio95494.access$4800();
	}

}
