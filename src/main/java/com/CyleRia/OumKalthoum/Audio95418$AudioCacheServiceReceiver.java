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
		// Its only call stood for a constant accessor with no effect, so nothing is left to do.
	}
	
	com.CyleRia.OumKalthoum.Audio95418 audio;
}
