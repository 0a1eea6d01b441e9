package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94045$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio94045 owner;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The cache service's broadcasts need no reaction here.
	}
}
