package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95475$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio95475 owner;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only refreshes the cache display; the intent contents are ignored.
        Audio95475.updateCacheStatus();
    }
}
