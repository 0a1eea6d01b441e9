package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95483$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio95483 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
		// Any broadcast reaches this call; the intent is not examined.
		Audio95483.access$4800();
    }
}
