package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95472$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio95472 owner;

    public Audio95472$SetRingtoneReceiver(Audio95472 owner)
    { this.owner = owner; }

    // <param name="context">
    // The Context in which the receiver is running.
    // </param>
    // <param name="intent">
    // The Intent being received.
    // </param>
    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        // Both ringtone results are received but change nothing.
        if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            // Nothing to do when the ringtone was set
        }
        else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action))
        {
            // Nothing to do on errors
        }
    }
}
