package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95477$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio95477 owner;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Throws if owner was never set, since nothing in this class assigns it.
        this.owner.updateDurationLabel();
    }
}
