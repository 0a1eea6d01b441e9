package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95472$AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * owner is never set in the shown code; onReceive does not use it.
     */
    Audio95472 owner;

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
