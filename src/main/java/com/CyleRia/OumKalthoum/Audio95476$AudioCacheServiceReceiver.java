package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//
// BroadcastReceiver for broadcasts from the audio cache service.
//
public class Audio95476$AudioCacheServiceReceiver extends BroadcastReceiver {

Audio95476 activity;

//
// Handle results from the AudioCacheService.
//
public @Override void onReceive(final Context context, final Intent intent) {
  
  // Its only call stood for a no-op static of the activity, dropped; a broadcast does nothing.
}

}
