/*
 * Tells apart the ringtone service's RINGTONE_SET and ERROR broadcasts for a player, though
 * neither branch changes the player or its views.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95415$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio95415 player;

    public Audio95415$SetRingtoneReceiver(
            Audio95415 player) {
        super();
        this.player = player;    		
     
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Any other action skips both branches and has no effect.
        if("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
        }
    }

}
