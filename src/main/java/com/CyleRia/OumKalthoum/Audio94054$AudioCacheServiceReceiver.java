package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	/**
	 * Its activity field is never assigned in this class; onReceive does not use it.
	 */
	public class Audio94054$AudioCacheServiceReceiver extends BroadcastReceiver
	{
		Audio94054 activity;
		
		@Override
	    public void onReceive(Context context, Intent intent)
		{
		}
		
	}
