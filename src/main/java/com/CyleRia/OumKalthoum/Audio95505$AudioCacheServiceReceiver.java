package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95505$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio95505 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Ignores the intent's contents; any broadcast it receives triggers the same refresh.
        Audio95505.access$4800();
    }
}
