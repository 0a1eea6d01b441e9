/*
 * A broadcast receiver tied to an Audio95499 owner that ignores every broadcast it receives.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95499$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio95499 owner;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
