/*
 * Receives ringtone-service broadcasts for the activity passed to its constructor. It compares the
 * action with the ringtone-set and error actions without acting on either result.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95420$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio95420 activity;

    public Audio95420$SetRingtoneReceiver(Audio95420 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action);
        }
    }
}
