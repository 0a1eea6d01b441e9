/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts but does nothing for either of
 * them, or for any other action. The player passed to the constructor is only stored.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94044$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio94044 player;
    public Audio94044$SetRingtoneReceiver(Audio94044 player) {
        this.player = player;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // no action needed
        }
        else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
            // no action needed
        }
    }
}
