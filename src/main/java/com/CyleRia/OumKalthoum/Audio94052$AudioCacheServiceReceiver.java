package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94052$AudioCacheServiceReceiver extends
		BroadcastReceiver
{
	Audio94052 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Any broadcast this receiver is registered for triggers a rebuild; the intent's contents
		// are ignored.
		Audio94052.rebuildTrackCaches();
	} // onReceive()

} // AudioCacheServiceReceiver
