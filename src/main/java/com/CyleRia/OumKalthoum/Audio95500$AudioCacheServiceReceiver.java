/*
 * Broadcast receiver whose onReceive is empty, so every broadcast it gets is ignored.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95500$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio95500 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
