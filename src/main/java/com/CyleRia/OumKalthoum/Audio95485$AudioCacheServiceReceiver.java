package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95485$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio95485 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The Context and Intent are ignored. Every broadcast triggers the same call.
		Audio95485.access$4800();
	}
}
