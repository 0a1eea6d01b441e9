package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95413$AudioCacheServiceReceiver extends BroadcastReceiver{
        Audio95413 player;  
                    
        @Override
        public void onReceive(Context ctx, Intent data) {
            // Any broadcast from the cache service reloads the cached data; the intent is not
            // inspected.
            Audio95413.reloadCachedData();
        }            
    }
