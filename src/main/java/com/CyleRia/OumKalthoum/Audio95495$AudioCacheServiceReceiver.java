package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95495$AudioCacheServiceReceiver
  extends BroadcastReceiver
{
  Audio95495 activity;
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
	  // Any broadcast from the cache service triggers this call, whatever its action.
	  Audio95495.access$4800();
  }
}
