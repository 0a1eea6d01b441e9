/*
 * Receives the ringtone service's success and error broadcasts for Audio94050. Both actions are
 * matched but neither causes any change, and other actions are ignored as well.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94050$SetRingtoneReceiver extends BroadcastReceiver {
		final Audio94050 activity;

		public Audio94050$SetRingtoneReceiver(final Audio94050 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
				// broadcast handled
			} else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
				// broadcast handled
			}
		}
	}
