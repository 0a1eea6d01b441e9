/*
 * Receives the ringtone-setting service's two result broadcasts and tells them apart by action
 * string. It holds the Audio95498 activity given at construction.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95498$SetRingtoneReceiver extends BroadcastReceiver {
    // Allows access to the enclosing Audio95498 instance.
    final Audio95498 activity;
    
    public Audio95498$SetRingtoneReceiver(final Audio95498 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The action is compared with equals on the constant, so a null action matches neither
        // branch.
        final String action = intent.getAction();
        // Neither result is acted on.
        if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else {
            if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }
}
