package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives notifications from AudioCacheService; updates activity state.
public class Audio95481$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio95481 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // activity must be assigned before the receiver is registered, or this throws
        // NullPointerException.
        activity.updateCacheStatus();
    }
}
