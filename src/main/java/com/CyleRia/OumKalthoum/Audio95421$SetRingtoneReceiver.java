/*
 * Declares a broadcast receiver bound to an Audio95421 activity that tells a ringtone-set
 * broadcast apart from a ringtone error by the intent's action string.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	public class Audio95421$SetRingtoneReceiver extends BroadcastReceiver {
    	final Audio95421 activity;
    	
    	public Audio95421$SetRingtoneReceiver(Audio95421 activity) {
        	super();
        	this.activity = activity;
        	}
		
		@Override
		public void onReceive(Context context, Intent intent) {
	    	// A null action matches neither branch, because equals is called on the constant.
	    	String action = intent.getAction();
	    	if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {

	    	}
	    	else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
	    	}
		}
    	
    }
