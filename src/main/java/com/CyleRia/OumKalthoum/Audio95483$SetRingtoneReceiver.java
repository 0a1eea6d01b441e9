/*
 * Receives ringtone-setting broadcasts for an Audio95483 activity; both recognized actions are
 * matched but produce no effect.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95483$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio95483 activity;

	public Audio95483$SetRingtoneReceiver(Audio95483 audio)
    {
		activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Success and error actions are told apart here, yet neither branch touches the stored
        // activity.
        if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        } else
        if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action))
        {
        }
    }
}
