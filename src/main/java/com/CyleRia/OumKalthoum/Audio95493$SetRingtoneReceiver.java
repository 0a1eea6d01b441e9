/*
 * Holds the activity given at construction and tells the ringtone service's RINGTONE_SET and ERROR
 * broadcasts apart by exact action string; neither branch takes any action, and other actions
 * match neither.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95493$SetRingtoneReceiver extends BroadcastReceiver {
        final Audio95493 activity;
        public Audio95493$SetRingtoneReceiver(Audio95493 activity)
        {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action))
            {
            }
            else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action))
            {
            }
        }
    }
