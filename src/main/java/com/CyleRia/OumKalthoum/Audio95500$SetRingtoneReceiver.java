/*
 * Receives ringtone-setting results for the Audio95500 activity; neither the RINGTONE_SET nor the
 * ERROR branch takes any action.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95500$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio95500 activity;
	
	public Audio95500$SetRingtoneReceiver(Audio95500 activity)
	{
		super();

		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		// Actions other than these two fall through both branches and are ignored.
		if("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action))
		{
		}
	}
}
