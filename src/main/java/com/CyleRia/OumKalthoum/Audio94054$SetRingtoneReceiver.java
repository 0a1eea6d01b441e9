/*
 * Listens for the ringtone service's set and error broadcasts. Both branches are empty, so
 * receiving either one changes nothing.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	public class Audio94054$SetRingtoneReceiver extends BroadcastReceiver
	{
		/**
		 * These action strings identify the ringtone service's two broadcasts.
		 */
		private static final String BROADCAST_RINGTONE_SET = "com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET";
		private static final String BROADCAST_ERROR = "com.CyleRia.OumKalthoum.SetRingtoneService.ERROR";

		final Audio94054 activity;
		
		public Audio94054$SetRingtoneReceiver(Audio94054 parent)
		{
			activity = parent;
		}
		
		@Override
	    public void onReceive(Context context, Intent intent)
		{
	    	String action = intent.getAction();
	    	
	    	if (BROADCAST_RINGTONE_SET.equals(action))
	    	{
	    	}
	    	else if (BROADCAST_ERROR.equals(action))
	    	{
	    	}
	    }
		
	}
