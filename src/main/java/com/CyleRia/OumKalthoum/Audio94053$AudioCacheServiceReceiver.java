package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Inner class used to receive broadcast intents from the AudioCacheService component.
 *
 */
@SuppressWarnings({ "unused", "ResultOfMethodCallIgnored" })

public class Audio94053$AudioCacheServiceReceiver extends BroadcastReceiver {

    // Must be assigned before the receiver is registered, because onReceive uses it without a null
    // check.
    Audio94053 owner;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Its only call named a list refresh the activity has under no name, dropped; a broadcast
        // does nothing.
    }

}
