/*
 * Receives the ringtone service's result broadcasts; both the set and error actions are
 * recognised, but neither triggers any action.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens to broadcasts from the ringtone service.
 */
public class Audio94038$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio94038 activity;

	public Audio94038$SetRingtoneReceiver(Audio94038 media) {
		activity = media;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ( "com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action) ) {
		}
		else if ( "com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action) ) {
		}
	}
}
