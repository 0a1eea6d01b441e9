/*
 * Tests for the ringtone-set and ringtone-error actions but takes no action on either, nor on any
 * other action. The activity passed in is only stored.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95501$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio95501 activity;
	
	public Audio95501$SetRingtoneReceiver(Audio95501 activity) {
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
