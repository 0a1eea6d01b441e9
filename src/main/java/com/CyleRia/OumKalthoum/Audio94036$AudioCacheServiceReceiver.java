package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94036$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * This field is never assigned in this class, so it must be set before any broadcast arrives.
     */
    Audio94036 audio;

    @Override
    public void onReceive(Context context, Intent intent) {
        audio.showAndEnableCacheCountDisplay();
    }
}
