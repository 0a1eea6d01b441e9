package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A broadcast receiver for the audio cache service; refreshes the caching display.
 */
public class Audio95502$AudioCacheServiceReceiver extends BroadcastReceiver {
Audio95502 activity;
/**
 * Refreshes through a static method, whatever the context or intent carries.
 */
@Override public void onReceive(Context context, Intent intent) { Audio95502.updateCacheDisplay(); }}
