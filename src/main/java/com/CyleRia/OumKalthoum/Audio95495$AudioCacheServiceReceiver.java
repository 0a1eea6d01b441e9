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
	  // Its only call stood for a constant accessor with no effect, so broadcasts are not acted on.
  }
}
