package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Broadcast receiver to receive broadcasts from the set (device) ringtone service
	public class Audio94056$SetRingtoneReceiver extends BroadcastReceiver {

		final Audio94056 fragment;

		public Audio94056$SetRingtoneReceiver(Audio94056 fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both actions are matched but handled identically by doing nothing. Only registration
			// decides which ones arrive.
			String action = intent.getAction();
			// Ringtone broadcasts need no handling here
			if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
			}
			
		}
	}
