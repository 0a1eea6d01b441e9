package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95494$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio95494 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Its only call stood for a constant accessor of the activity, dropped; a broadcast does
		// nothing.
	}

}
