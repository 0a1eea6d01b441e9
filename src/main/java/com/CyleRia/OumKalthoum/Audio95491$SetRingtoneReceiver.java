/*
 * Listens for the ringtone service's success and error broadcasts and takes no action for either;
 * the stored activity reference is not read here.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95491$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio95491 activity;
	
	public Audio95491$SetRingtoneReceiver(Audio95491 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		final String action = intent.getAction();
		
		if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			// Nothing to report
		}
		else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action))
		{
			// Nothing to report
		}
	}
}
