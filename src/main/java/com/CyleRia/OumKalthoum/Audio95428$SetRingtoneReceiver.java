/*
 * Tells the ringtone service's RINGTONE_SET and ERROR broadcasts apart by action, but neither
 * branch takes any action, so both are in effect ignored.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	public class Audio95428$SetRingtoneReceiver extends BroadcastReceiver
    {
		final Audio95428 activity;
		
		public Audio95428$SetRingtoneReceiver(Audio95428 activity) { this.activity = activity; }

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action))
			{
			}
			else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action))
			{
			}
		}
	}
