package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95417$AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio95417 owner;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast received here re-evaluates control enablement.
			Audio95417.enableControlsByCacheStatus();
		}
}
