/*
 * Holds the activity passed in at construction and receives ringtone-setting broadcasts, matching
 * the success and error actions by name; neither match changes any state.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95416$SetRingtoneReceiver extends BroadcastReceiver {

		final Audio95416 activity;
		
		public Audio95416$SetRingtoneReceiver(Audio95416 act) {
			activity = act;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Both broadcasts are currently ignored.
		if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
		}
	}

}
