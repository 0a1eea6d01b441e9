/*
 * Holds the activity and matches the two ringtone-service result actions, doing nothing for
 * either.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95485$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio95485 activity;

	public Audio95485$SetRingtoneReceiver(Audio95485 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// A null action matches neither branch, since equals is called on the literals.
		final String action = intent.getAction();

		// Ringtone results are received but not shown.
		if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}

		else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action))
		{
		}
	}
}
