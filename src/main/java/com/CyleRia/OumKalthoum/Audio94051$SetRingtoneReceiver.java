package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94051$SetRingtoneReceiver extends BroadcastReceiver {

		final Audio94051 activity;

		public Audio94051$SetRingtoneReceiver(Audio94051 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// Both outcomes are accepted and ignored here, so the receiver takes no action after a
			// ringtone request.
			if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
				// Nothing to do when the ringtone has been set.
			} else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
				// Nothing to do on a ringtone error.
			}
		}

	}
