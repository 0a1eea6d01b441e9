package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95419$AudioCacheServiceReceiver extends BroadcastReceiver {
  
    Audio95419 owner;


    @Override
    public void onReceive(Context context, Intent intent) {
    	// Its only call stood for a constant accessor with no effect, so nothing is left to do.
    }
  }
