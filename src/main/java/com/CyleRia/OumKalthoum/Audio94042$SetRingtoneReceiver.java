package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A {@link BroadcastReceiver} used to pick up on broadcasts from the ringtone service
 * about the state of setting a ringtone. Currently takes no action.
 *
 */
public class Audio94042$SetRingtoneReceiver extends BroadcastReceiver {
	
	/** 
	 * Creator. Sets a link to the outer Activity instance.
	 * 
	 * @param instance
	 * 			  Instance of the application activity within whose
	 * 			  context this receiver operates.
	 */
	public Audio94042$SetRingtoneReceiver(Audio94042 instance){
		this.owner = instance;
	}
	
	/** 
	 * Reference to the instance of {@link Audio94042 Audio94042} within
	 * whose context and lifespan this BroadcastReceiver operates.
	 */
	final Audio94042 owner;
	
	/** 
	 * Standard onReceive event handler for receiving broadcasts.
	 */
	@Override
	public void onReceive(Context context, Intent inttnt) {
		String action = inttnt.getAction();

		// Both ringtone broadcasts are received but deliberately left without action.
		if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do.
		} else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
			// Nothing to do.
		}
	}
	
}
