package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95422$AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * owner is never set here, so onReceive throws a NullPointerException unless code outside this
     * class assigns it first.
     */
    Audio95422 owner = null;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        this.owner.updateTrackInfo();
    }
}
