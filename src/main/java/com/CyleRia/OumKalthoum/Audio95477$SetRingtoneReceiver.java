/*
 * Receives the ringtone service's result broadcasts and tells the success action apart from the
 * error action, but makes no change for either; the owning activity is kept from construction and
 * never called.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95477$SetRingtoneReceiver extends BroadcastReceiver
{
    public Audio95477$SetRingtoneReceiver(Audio95477 audio)
    {
        super();
        this.owner = audio;
    }

    final Audio95477 owner;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            // Nothing is shown when the ringtone has been set.
        }
        else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action))
        {
            // Errors are ignored.
        }
    }
}
