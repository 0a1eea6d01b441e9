package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95503$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio95503 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Its only call stood for a constant accessor and was dropped: nothing is done here.
    }
}
