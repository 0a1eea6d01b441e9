package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95499$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio95499 owner;

	@Override
	public void onReceive(Context context, Intent intent) {
		// owner must be assigned before a broadcast arrives, because this class never sets it
		// itself.
		owner.refreshTrackDisplay();
	}
}
