package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95498$AudioCacheServiceReceiver extends BroadcastReceiver {
  // referencing it through an instance of the outer Audio95498 class
  Audio95498 activity;

  @Override
  public void onReceive(final Context context, final Intent intent) {
    // The cache service's broadcasts need no reaction here.
  }
}
