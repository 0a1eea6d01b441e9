package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94049$AudioCacheServiceReceiver extends BroadcastReceiver {
    
    Audio94049 activity;

    /**
     * The cache service's broadcasts need no reaction here.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      }

 }
