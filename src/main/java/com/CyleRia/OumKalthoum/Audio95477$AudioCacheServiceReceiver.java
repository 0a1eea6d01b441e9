package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95477$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio95477 owner;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Its only call stood for a no-op static of the activity, dropped; a broadcast does nothing.
    }
}
