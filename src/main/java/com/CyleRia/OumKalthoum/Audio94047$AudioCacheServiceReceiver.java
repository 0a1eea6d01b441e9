package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * owner is never assigned in this class; it must be set before a broadcast arrives or onReceive
 * throws NullPointerException.
 */
public class Audio94047$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio94047 owner;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        this.owner.updateCurrentTrack();
    }
}
