/*
 * Recognizes the ringtone service's success and error broadcasts but takes no action on either, so
 * both leave the activity unchanged.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95494$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio95494 activity;

	public Audio95494$SetRingtoneReceiver(Audio95494 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET"
				.equals(action)) {
		} else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR"
				.equals(action)) {
		}
	}
}
