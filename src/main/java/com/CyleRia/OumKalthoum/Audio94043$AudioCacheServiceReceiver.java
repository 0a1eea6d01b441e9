package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94043$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio94043 owner;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The cache service's broadcasts need no reaction here.
    }
}
