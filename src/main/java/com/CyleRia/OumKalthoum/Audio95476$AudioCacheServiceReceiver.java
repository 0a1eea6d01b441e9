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
  
  // Every broadcast from the cache service triggers a refresh; the intent content is not examined.
  Audio95476.refreshNowPlaying();
}

}
