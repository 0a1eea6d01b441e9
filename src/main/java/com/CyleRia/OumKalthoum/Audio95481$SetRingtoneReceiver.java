/*
 * Listens for SetRingtoneService results on behalf of Audio95481; both the RINGTONE_SET and the
 * ERROR broadcasts are matched but take no action.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives notifications from SetRingtoneService.
public class Audio95481$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio95481 activity;

    public Audio95481$SetRingtoneReceiver(Audio95481 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Actions are matched by exact string, and any other action passes through with no effect.
        if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }

        else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
