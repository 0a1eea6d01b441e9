/*
 * Receives the ringtone service's result broadcasts for an Audio94040 screen; it matches the
 * RINGTONE_SET and ERROR actions but takes no action on either.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	public class Audio94040$SetRingtoneReceiver extends BroadcastReceiver {
		final Audio94040 owner;

		public Audio94040$SetRingtoneReceiver(final Audio94040 owner) {
			super();
			this.owner = owner;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} 
			else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
