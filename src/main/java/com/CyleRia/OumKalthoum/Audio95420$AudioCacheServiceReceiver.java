package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95420$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio95420 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Its only call was a constant accessor that does nothing, so it was dropped.
    }
}
