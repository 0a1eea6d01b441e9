/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts on behalf of the activity
 * it was built with; both actions are recognised, but neither changes anything.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95503$SetRingtoneReceiver extends BroadcastReceiver {
  final Audio95503 activity;

  public Audio95503$SetRingtoneReceiver(Audio95503 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();
    if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
      ;
    } else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
      ;
    }						
  }
}
