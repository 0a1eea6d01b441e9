package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives notifications from AudioCacheService; updates activity state.
public class Audio95481$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio95481 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Its only call was a no-op cache status refresh, dropped as in the other albums.
    }
}
