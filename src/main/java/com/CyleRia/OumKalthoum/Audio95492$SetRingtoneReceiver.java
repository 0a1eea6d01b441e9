/*
 * Listens for the ringtone service's set and error broadcasts for the host screen. Both branches
 * are empty, so neither broadcast changes anything.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

    public class Audio95492$SetRingtoneReceiver extends BroadcastReceiver {

        final Audio95492 host;

        public Audio95492$SetRingtoneReceiver(Audio95492 a95492) {
            host = a95492;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions other than the two compared here are ignored.
            String action = intent.getAction();
            if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
                
            } else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
                
            }
        }    
    }
