/*
 * Receives the ringtone service's two broadcasts, RINGTONE_SET and ERROR, and takes no action on
 * either one; onReceive tells them apart only by comparing the intent action.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
 * Receive SetRingtone broadcasts
 */
public class Audio94037$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio94037 activity;

	public Audio94037$SetRingtoneReceiver(Audio94037 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do.
		} else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
			// Nothing to do.
		}
	}

};
