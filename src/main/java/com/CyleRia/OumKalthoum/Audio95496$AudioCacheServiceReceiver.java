package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the activity's now-playing text on each received broadcast.
 */
public class Audio95496$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Must be assigned before any broadcast arrives, or onReceive() throws NullPointerException.
     */
    Audio95496 activity;
    
	@Override
	public void onReceive(final Context context, final Intent intent) {

		activity.updateNowPlayingText();
	}

}
