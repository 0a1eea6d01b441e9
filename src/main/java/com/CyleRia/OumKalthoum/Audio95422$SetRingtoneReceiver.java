/*
 * Receives the ringtone service's success and error broadcasts but takes no action for either, so
 * the owner's screen never changes because of them. The owner reference is stored but not used.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95422$SetRingtoneReceiver 
extends BroadcastReceiver
{
    public Audio95422$SetRingtoneReceiver(Audio95422 owner)
    {
        this.owner = owner;
    }
    final Audio95422 owner;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            // nothing to do
        }
        else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action))
        {
            // nothing to do
        }
    }
}
