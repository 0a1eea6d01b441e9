/*
 * Receives the ringtone service's broadcasts for the Audio95480 activity, accepting both the
 * success and the error action, and neither of them changes the screen.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95480$SetRingtoneReceiver extends BroadcastReceiver
{
    public Audio95480$SetRingtoneReceiver(Audio95480 activity) { this.activity = activity; }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            // Nothing to do once the ringtone has been set
        }
        else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action))
        {
            // Errors are not shown
        }
    }

    final Audio95480 activity;
}
