/*
 * Forwards every broadcast it receives to the activity's refreshCacheStates, ignoring the action
 * and extras.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94055$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio94055 activity;

    @Override
    public void onReceive(Context context, final Intent intent) {
        this.activity.refreshCacheStates();
    }
}
