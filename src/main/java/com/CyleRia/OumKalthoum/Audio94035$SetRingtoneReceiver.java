/*
 * Matches the ringtone service's two result actions by exact string; any other action, or a null
 * one, passes both checks and nothing happens.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for the ringtone service's result broadcasts for Audio94035. Both outcomes are accepted
 * without any visible reaction.
 */
public class Audio94035$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * The activity this receiver was built for.
     */
    final Audio94035 audio;

    public Audio94035$SetRingtoneReceiver(Audio94035 audio) {
        this.audio = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to do.
        } else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
            // Nothing to do.
        }
    }
}
