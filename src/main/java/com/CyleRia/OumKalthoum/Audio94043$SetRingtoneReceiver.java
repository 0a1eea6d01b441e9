/*
 * Receives the ringtone service's success and error broadcasts for the owner screen. Both actions
 * are matched, but neither starts any work, and other actions pass through untouched.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94043$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio94043 owner;
    public Audio94043$SetRingtoneReceiver(final Audio94043 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to do
        } else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
            // Nothing to do
        }
    }
}
