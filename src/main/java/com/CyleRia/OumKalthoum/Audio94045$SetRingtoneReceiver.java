/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for its owner, matching on the
 * action but taking no step for either, so the owner is left unchanged.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94045$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio94045 owner;

	public Audio94045$SetRingtoneReceiver(Audio94045 owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
