/*
 * Tells the ringtone service's success and error broadcasts apart by action, but neither branch
 * takes any action here, and the stored activity reference is not read.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	// BroadcastReceiver class for ringtone setting events.
	public class Audio95487$SetRingtoneReceiver extends BroadcastReceiver {
		final Audio95487 activity;

		public Audio95487$SetRingtoneReceiver(final Audio95487 parent) {
			activity = parent;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
