package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95489$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio95489 owner;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is ignored; any broadcast this receiver gets refreshes the cached tracks.
        Audio95489.updateCachedTracks();
    }
}
