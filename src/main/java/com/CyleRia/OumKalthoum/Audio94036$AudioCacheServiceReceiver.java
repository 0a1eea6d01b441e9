package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94036$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * This field is never assigned in this class.
     */
    Audio94036 audio;

    /**
     * The cache service's broadcasts need no reaction here.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
