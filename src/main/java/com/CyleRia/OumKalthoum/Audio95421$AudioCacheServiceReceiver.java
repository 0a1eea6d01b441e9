/*
 * Declares a broadcast receiver with a package-visible Audio95421 activity field that this class
 * itself never assigns.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

    /**
     * Handles AudioCacheService broadcasts
     */
    public class Audio95421$AudioCacheServiceReceiver extends BroadcastReceiver {
    	Audio95421 activity;
    	
		@Override
		public void onReceive(Context context, Intent intent) {
			
		}
    	
    }
