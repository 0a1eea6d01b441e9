/*
 * Listens for the ringtone service's success and error broadcasts and takes no action on either;
 * the owner passed to the constructor is kept but not used here.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95417$SetRingtoneReceiver extends BroadcastReceiver {
    	final Audio95417 owner;
    	
    	public Audio95417$SetRingtoneReceiver(Audio95417 owner) {
    		this.owner = owner;
    	}

		@Override
		public void onReceive(Context context, Intent intent) {
    		// Actions other than these two fall through both checks.
    		String action = intent.getAction();
	    		
    		if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
    	    	// Nothing to do once the ringtone is set
    		} else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
    	    	// Errors are ignored
    		}
		}
}
