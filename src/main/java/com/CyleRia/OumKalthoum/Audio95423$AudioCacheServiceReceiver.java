package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95423$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio95423 player;

  /**
   * Its only call was to a static no-op, so a broadcast changes nothing here.
   */
  public void onReceive(Context context, Intent intent)
  {
  }
}
