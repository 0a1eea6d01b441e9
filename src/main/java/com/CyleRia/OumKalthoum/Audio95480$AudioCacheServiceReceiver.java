package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receiver for receiving broadcasts after media is added to the cache
public class Audio95480$AudioCacheServiceReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Its only call was a no-op cache status refresh, dropped as in the other albums.
	}

	Audio95480 activity;
}
