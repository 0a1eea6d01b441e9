package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94052$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio94052 activity;
	
	public Audio94052$SetRingtoneReceiver(Audio94052 activity) 
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		
		String action = intent.getAction();
		
		// Both outcomes are accepted and ignored; the receiver exists only to consume these
		// broadcasts.
		if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			// nothing to do when the ringtone has been set
		} 
		else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action))
		{
			// nothing to do on a ringtone error
		}
	}
}
