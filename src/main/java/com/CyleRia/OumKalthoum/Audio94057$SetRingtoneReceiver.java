/*
 * Matches the ringtone service's RINGTONE_SET and ERROR broadcasts and takes no action for either,
 * leaving the activity unchanged.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94057$SetRingtoneReceiver extends BroadcastReceiver
{
 final Audio94057 activity;
	
	
	/****************************************************************************************
	 * Constructor *
	 ***************/
 public Audio94057$SetRingtoneReceiver(Audio94057 activity)
	{
		this.activity = activity;
	}
	
	
	/****************************************************************************************
	 * Overrides *
	 *************/
	@Override 
	public void onReceive(Context context, Intent intent) 
	{
		// Any other action misses both checks and is ignored as well.
		String action = intent.getAction();
				
        if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
        	;
        }
        else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
        	;
        }
	}
}
