package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94049$AudioCacheServiceReceiver extends BroadcastReceiver {
    
    Audio94049 activity;

    /**
     * The intent is not inspected, so any broadcast this receiver is registered for triggers a
     * refresh.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        //Refresh track info in the activity
        Audio94049.refreshTrackInfo();
      }

 }
