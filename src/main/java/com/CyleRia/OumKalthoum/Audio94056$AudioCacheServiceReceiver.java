/*
 * Declares a receiver that holds an Audio94056 reference; its onReceive ignores every broadcast.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Configure broadcasted events listener
	public class Audio94056$AudioCacheServiceReceiver extends BroadcastReceiver {
		
		Audio94056 fragment;
		
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
