/*
 * Matches the ringtone service's RINGTONE_SET and ERROR broadcasts through the owning screen's
 * receiver; neither branch takes any action.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95419$SetRingtoneReceiver extends BroadcastReceiver {
  
  final Audio95419 owner;


  public Audio95419$SetRingtoneReceiver(Audio95419 owner) {
    super();
    this.owner = owner;
  }


  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
      
    }
    else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
      
    }
  }
}
