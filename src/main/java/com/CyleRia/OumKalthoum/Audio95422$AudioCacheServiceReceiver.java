package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95422$AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * owner is never set here; onReceive does not use it.
     */
    Audio95422 owner = null;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Its only call was to a static no-op, so a broadcast changes nothing here.
    }
}
