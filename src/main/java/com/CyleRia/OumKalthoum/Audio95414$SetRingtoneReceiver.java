/*
 * Receives the ringtone service's broadcasts and tells a successful set apart from an error by
 * comparing the intent's action with two fixed strings.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	public class Audio95414$SetRingtoneReceiver extends BroadcastReceiver {
		/**
		 * Set once by the constructor, so this receiver stays tied to the one Audio95414 it was
		 * built for.
		 */
		final Audio95414 audio ;

		public Audio95414$SetRingtoneReceiver(Audio95414 audio) {
			super();
			this.audio = audio ;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {

			} else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {

			}
		}
	}
