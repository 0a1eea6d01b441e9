package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the cache service's broadcasts for Audio94047; they need no reaction here. owner is
 * never assigned in this class.
 */
public class Audio94047$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio94047 owner;

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
