/*
 * A receiver tied to an Audio95499 owner that tells ringtone-set and ringtone-error broadcasts
 * apart.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95499$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio95499 owner;

	public Audio95499$SetRingtoneReceiver(Audio95499 owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Both branches are empty, so neither action changes anything yet.
		if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
