package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the track title when the audio cache service broadcasts.
 */
public class Audio95478$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio95478 owner;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast, whatever its action, triggers the same refresh; the intent is not read.
        Audio95478.refreshTrackTitle();
    }

}
