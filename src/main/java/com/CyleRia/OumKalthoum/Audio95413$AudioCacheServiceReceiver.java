/*
 * A broadcast receiver whose onReceive does nothing, so any broadcast it gets is dropped; its
 * player field is never assigned here.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95413$AudioCacheServiceReceiver extends BroadcastReceiver{
        Audio95413 player;  
                    
        @Override
        public void onReceive(Context ctx, Intent data) {
        }            
    }
