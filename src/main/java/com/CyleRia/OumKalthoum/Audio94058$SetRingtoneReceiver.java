/*
 * Recognises the ringtone service's success and error broadcasts and takes no action on either, so
 * receiving them leaves the screen it holds unchanged.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94058$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio94058 audio;

	public Audio94058$SetRingtoneReceiver(Audio94058 audio) {
		this.audio = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String intent_action = intent.getAction();
		
		if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(intent_action)) {

			// nothing to do
			
		} else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(intent_action)) {

			// nothing to do
		}
	}
}
