package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95423$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio95423 player;

  /**
   * Every broadcast, whatever its action, only refreshes the cache status.
   */
  public void onReceive(Context context, Intent intent)
  {
    Audio95423.updateCacheStatus();
  }
}
