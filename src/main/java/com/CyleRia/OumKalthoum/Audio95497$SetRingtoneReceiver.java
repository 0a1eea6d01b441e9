package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95497$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio95497 activity;

    /**
     * Constructor that prevents a default constructor from being created
     *
     * @param parent the activity that created the receiver
     */
    public Audio95497$SetRingtoneReceiver(Audio95497 parent) {
        super();
        activity = parent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Both ringtone outcomes are received but cause no action.
        if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
