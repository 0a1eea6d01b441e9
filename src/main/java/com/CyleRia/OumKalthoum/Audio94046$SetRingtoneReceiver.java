/*
 * Receives broadcasts from the ringtone-setting service for an Audio94046 instance given at
 * construction. It tells the RINGTONE_SET and ERROR actions apart, but both branches are empty, so
 * no broadcast has any effect.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94046$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio94046 activity;
	
	public Audio94046$SetRingtoneReceiver(Audio94046 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		
		if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
