/*
 * Matches the ringtone service's RINGTONE_SET and ERROR actions and does nothing for either; any
 * other action passes through unmatched.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94048$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio94048 owner;

	public Audio94048$SetRingtoneReceiver(Audio94048 context) {
		owner = context;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();

		// neither result needs any handling here
     	if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action))
 		{
 		}
     	else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action))
 		{
 		}
	}
}
