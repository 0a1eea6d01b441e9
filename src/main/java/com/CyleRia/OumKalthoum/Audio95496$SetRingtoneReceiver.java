/*
 * Listens for the ringtone service's two result broadcasts for Audio95496, a ringtone-set notice
 * and an error. Both actions are matched but take no action, and any other action is ignored.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95496$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio95496 activity;
    
    public Audio95496$SetRingtoneReceiver(final Audio95496 activity)
    {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        final String action = intent.getAction();

        if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            ;
        }
        else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action))
        {
            ;
        }
    }
}
