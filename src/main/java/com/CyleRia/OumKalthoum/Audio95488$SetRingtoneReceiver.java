/*
 * Both result actions, RINGTONE_SET and ERROR, are matched but do nothing, and other actions are
 * ignored, so no broadcast reaching it changes the owner.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//Receives results from SetRingtoneService.
public class Audio95488$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio95488 owner;

	public Audio95488$SetRingtoneReceiver(Audio95488 thisOne)
	{
        this.owner = thisOne;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action))
		{
		}
	}

}
