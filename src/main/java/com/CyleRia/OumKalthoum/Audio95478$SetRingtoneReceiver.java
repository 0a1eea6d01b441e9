/*
 * Holds the owner passed at construction and matches two ringtone service broadcasts, RINGTONE_SET
 * and ERROR; both branches are empty, so receiving either changes nothing.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for service events during ringtone setting.
 */
public class Audio95478$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio95478 owner;

    public Audio95478$SetRingtoneReceiver(Audio95478 owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {

        } else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {

        }

    }

}
