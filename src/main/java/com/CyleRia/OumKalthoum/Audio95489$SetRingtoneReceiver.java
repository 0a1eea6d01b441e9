/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for its owner and takes no
 * action on either.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95489$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio95489 owner;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // both broadcasts are currently ignored
        if (!"com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action);
        }
    }

    /**
     * Stores the owner passed by its creator; onReceive never reads it.
     */
    public Audio95489$SetRingtoneReceiver(Audio95489 owner) {
        super();
        this.owner = owner;
    }
}
