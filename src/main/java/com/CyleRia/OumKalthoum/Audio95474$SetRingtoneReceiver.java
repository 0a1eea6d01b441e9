/*
 * Listens on behalf of an Audio95474 screen for the ringtone service's RINGTONE_SET and ERROR
 * broadcasts; both branches are empty, so receiving either changes nothing.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95474$SetRingtoneReceiver extends BroadcastReceiver {
		final Audio95474 player;
				
		public Audio95474$SetRingtoneReceiver(Audio95474 _player) {
			this.player = _player;
		}
		
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
				
			}
			else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
				
			}
		}
	}
