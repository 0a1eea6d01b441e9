/*
 * A broadcast receiver tied to an Audio95412 host. It tells apart the ringtone service's
 * RINGTONE_SET and ERROR actions but does nothing for either one, or for any other action.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95412$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio95412 host;

    public Audio95412$SetRingtoneReceiver(Audio95412 host) {
        this.host = host;
    }

    public void onReceive(Context context, Intent intent) {

        String intentAction = intent.getAction();
        if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(intentAction)) {
        } else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(intentAction)) {
        }
    }
}
