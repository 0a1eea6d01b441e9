/*
 * Listens for the ringtone service's success and error broadcasts and takes no action on either,
 * so neither outcome changes the player activity.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95423$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio95423 player;
	
	public Audio95423$SetRingtoneReceiver(Audio95423 activity)
	{
		player = activity;
	}

	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
	    if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) 
	    {
	    	// Nothing to do.
	    } 
	    else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action)) 
	    {
	    	// Nothing to do.
	    }
	}
}
