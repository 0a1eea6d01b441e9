package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94039$AudioCacheServiceReceiver extends BroadcastReceiver {
        
        Audio94039 owner;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast triggers a cache refresh; the intent's contents are ignored.
            Audio94039.refreshCacheState();
        }
    }
