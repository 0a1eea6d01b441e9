package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95482$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio95482 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The activity field must be set before any broadcast arrives.
        this.activity.updateCacheStatus();
    }
}
