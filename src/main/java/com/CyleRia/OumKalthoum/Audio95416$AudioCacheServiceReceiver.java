/*
 * Receives broadcasts without acting on them; its activity field is not assigned in this class.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95416$AudioCacheServiceReceiver extends BroadcastReceiver {

		Audio95416 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
		}

}
