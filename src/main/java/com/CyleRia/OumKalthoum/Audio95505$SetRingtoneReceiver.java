/*
 * Listens for the ringtone service's set and error broadcasts while holding the activity; both
 * outcomes are matched by action, but neither changes the activity.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95505$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio95505 activity;

    public Audio95505$SetRingtoneReceiver(Audio95505 activity)
    {
        super();
        this.activity = activity;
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
