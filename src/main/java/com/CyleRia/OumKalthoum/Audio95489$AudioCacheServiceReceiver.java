package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95489$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio95489 owner;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Its only call was a no-op cache refresh, dropped as in the other albums.
    }
}
