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
        // Its only call was a no-op status refresh, dropped as in the other albums.
    }

}
