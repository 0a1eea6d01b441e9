package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95493$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio95493 activity;
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The cache service's broadcasts need no reaction here.
    }
}
