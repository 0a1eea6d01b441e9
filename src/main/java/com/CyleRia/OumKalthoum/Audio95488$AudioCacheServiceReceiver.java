package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95488$AudioCacheServiceReceiver extends BroadcastReceiver
{

    Audio95488 owner;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Any broadcast that reaches this receiver is ignored, whatever its action.
    }
}
