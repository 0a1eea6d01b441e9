package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95420$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio95420 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignores the intent and its context, and calls the same static hook whatever is
        // broadcast.
        Audio95420.access$4800();
    }
}
