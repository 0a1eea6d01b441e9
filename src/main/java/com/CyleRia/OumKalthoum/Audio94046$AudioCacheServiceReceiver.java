package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Calls onPlaylistChanged on every broadcast it receives. The activity field must be assigned
 * before registration.
 */
public class Audio94046$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Audio94046 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		activity.onPlaylistChanged();
	}
}
