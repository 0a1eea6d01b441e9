package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//Listen for ringtone set events 
public class Audio94049$SetRingtoneReceiver extends BroadcastReceiver {
        final Audio94049 activity;
        
        //Constructor
        public Audio94049$SetRingtoneReceiver (Audio94049 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive( Context context, Intent intent ) {
            // Both ringtone outcomes are received but cause no visible change. The branches only
            // mark where feedback for success or failure would go.
            final String action = intent.getAction();
            if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
               //Could show toast when sets ringtone
            } else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
               //Could show toast when ringtone error
            }
        }
    }
