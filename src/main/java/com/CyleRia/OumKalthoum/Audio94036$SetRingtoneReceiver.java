/*
 * Listens for the ringtone service's success and error broadcasts and takes no action on either.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94036$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio94036 audio;

    public Audio94036$SetRingtoneReceiver(Audio94036 audio) {
        this.audio = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action))
            ;       // Nothing to do.
        else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action))
            ;       // Nothing to do.
    }
}
