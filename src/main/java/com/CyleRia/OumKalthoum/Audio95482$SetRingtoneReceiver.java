/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity but acts on
 * neither, so registering it changes nothing on screen.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95482$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio95482 activity;

    public Audio95482$SetRingtoneReceiver(Audio95482 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Neither result of setting a ringtone is acted upon.
        if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
