/*
 * Tells the ringtone-set and ringtone-error broadcasts apart for an Audio95490 it holds from
 * construction; both branches are empty, so neither broadcast changes any state.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95490$SetRingtoneReceiver extends BroadcastReceiver {    	
	final Audio95490 service;

	public Audio95490$SetRingtoneReceiver(Audio95490 service) {
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
			
		} else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
			
		}
	}
}
