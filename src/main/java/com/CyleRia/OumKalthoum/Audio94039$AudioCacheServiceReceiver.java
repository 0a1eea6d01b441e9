package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94039$AudioCacheServiceReceiver extends BroadcastReceiver {
        
        Audio94039 owner;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Its only call stood for a no-op static of the activity, dropped; a broadcast does nothing.
        }
    }
