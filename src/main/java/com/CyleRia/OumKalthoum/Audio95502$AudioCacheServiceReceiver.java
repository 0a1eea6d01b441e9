package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A broadcast receiver for the audio cache service; its broadcasts need no reaction.
 */
public class Audio95502$AudioCacheServiceReceiver extends BroadcastReceiver {
Audio95502 activity;
@Override public void onReceive(Context context, Intent intent) {
// Its only call was a static no-op, so the cache service's broadcasts need no reaction here.
}}
