package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives intents broadcast by the Set Ringtone Service.
 *
 */
public class Audio95484$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio95484 activity;
	
	/** 
	 * Instantiates a broadcast receiver for the activity.
	 * 
	 * @param activity
	 */
	public Audio95484$SetRingtoneReceiver(final Audio95484 activity) {
		super();
		this.activity = activity;
	}

	/** 
	 * Handles a broadcast from the Set Ringtone Service. Neither the success nor the
	 * error broadcast needs any action.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Both actions are received, but neither one changes the activity.
		if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do when the ringtone has been set.
		} else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
			// Nothing to do on an error either.
		}
	}
}
