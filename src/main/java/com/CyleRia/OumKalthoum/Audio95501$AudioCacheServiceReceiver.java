/*
 * Holds an activity reference, but onReceive ignores every intent it gets.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95501$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio95501 activity;
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
