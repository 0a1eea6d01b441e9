/*
 * Listens for the set-ringtone service's success and error broadcasts. Both branches are empty, so
 * receiving either has no effect, and the stored owner is never read.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94047$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio94047 owner;

    public Audio94047$SetRingtoneReceiver(Audio94047 audio94047) {
        super();
        owner = audio94047;
    }
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } // if (RINGTONE_SET)
        else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
        } //if (ERROR)
    }
}
