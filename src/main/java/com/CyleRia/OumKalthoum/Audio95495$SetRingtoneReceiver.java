/*
 * Bound at construction to one Audio95495 activity, this receiver reads each broadcast's action
 * and compares it with the ringtone service's set and error actions.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95495$SetRingtoneReceiver
  extends BroadcastReceiver
{
  final Audio95495 activity;
  
  public Audio95495$SetRingtoneReceiver(Audio95495 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // Neither broadcast is acted on here.
    if (!"com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
      "com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action);
    }
  }
}
