package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94051$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio94051 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every broadcast this receiver gets leads only to a refresh of the cache notice. The
		// intent is not read.
		Audio94051.updateCacheNotice();
	}

}
