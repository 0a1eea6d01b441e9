/*
 * Listens for SetRingtoneService success and error broadcasts and takes no action for either.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

    /**
     * Broadcast receiver for SetRingtoneService events; currently takes no action.
     */
    public class Audio95479$SetRingtoneReceiver extends BroadcastReceiver {
    	
    	final Audio95479 owner;
    	
    	/**
    	 * Keeps the owning activity, which onReceive does not read.
    	 */
    	public Audio95479$SetRingtoneReceiver(Audio95479 audioActivity) {
    		super();
    		this.owner = audioActivity;
    	}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other action matches neither check and has no effect.
			String action = 
					intent
							.getAction();
			if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
				// nothing to do
			}
			else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
				// nothing to do
			}
		}
    }
