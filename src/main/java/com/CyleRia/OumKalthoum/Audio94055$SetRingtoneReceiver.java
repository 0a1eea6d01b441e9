/*
 * Receives ringtone service broadcasts for Audio94055 and keeps a reference to the activity; it
 * tells the ringtone-set action apart from the error action, and both branches leave the activity
 * unchanged.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94055$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio94055 activity;

    public Audio94055$SetRingtoneReceiver(Audio94055 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        final String action = intent.getAction();

        if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
