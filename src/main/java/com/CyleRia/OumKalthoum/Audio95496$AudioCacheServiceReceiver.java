package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the audio cache service's broadcasts for Audio95496; it takes no action on them.
 */
public class Audio95496$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio95496 activity;
    
	@Override
	public void onReceive(final Context context, final Intent intent) {
	}

}
