package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95418$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	/*
	 * (non-Javadoc)
	 * @see
	 * android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent) */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Reacts to any broadcast it receives and ignores the intent contents.
		Audio95418.updateCacheStatus();
	}
	
	com.CyleRia.OumKalthoum.Audio95418 audio;
}
