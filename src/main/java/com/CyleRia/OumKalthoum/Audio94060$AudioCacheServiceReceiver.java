package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94060$AudioCacheServiceReceiver extends BroadcastReceiver {
  Audio94060 activity;

  @Override
  public void onReceive(Context context, Intent intent) {
    
    // The cache service's broadcasts need no reaction here.
  }
}
