/*
 * Receives the two ringtone service result broadcasts, RINGTONE_SET and ERROR, for the owning
 * activity; neither one changes anything on screen.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95475$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio95475 owner;

    /**
     * The owner reference is fixed at construction, like the activity's other receivers.
     */
    public Audio95475$SetRingtoneReceiver(Audio95475 audio95475) {
        this.owner = audio95475;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(intentAction)) {
            return;
        }
        if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(intentAction)) {
        }
    }
}
