package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95503$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio95503 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any broadcast it receives triggers a full cache UI refresh.
        Audio95503.updateCacheUi();
    }
}
