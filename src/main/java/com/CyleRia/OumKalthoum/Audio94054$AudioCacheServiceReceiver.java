package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	/**
	 * Its activity field is never assigned in this class and must be set before a broadcast
	 * arrives, or onReceive throws.
	 */
	public class Audio94054$AudioCacheServiceReceiver extends BroadcastReceiver
	{
		Audio94054 activity;
		
		@Override
	    public void onReceive(Context context, Intent intent)
		{
			activity.updateProgress();
		}
		
	}
