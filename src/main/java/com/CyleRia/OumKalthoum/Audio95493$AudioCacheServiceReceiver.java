package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95493$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio95493 activity;
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The intent's contents are ignored; any broadcast only triggers a refresh of the cache
        // status.
        Audio95493.updateCacheStatus();
    }
}
