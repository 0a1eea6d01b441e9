/*
 * Receives the ringtone service's outcome broadcasts for Audio94060; both the success and the
 * error action are matched, but neither branch takes any action.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94060$SetRingtoneReceiver extends BroadcastReceiver {
  final Audio94060 activity;

  public Audio94060$SetRingtoneReceiver(Audio94060 audio) {
    activity = audio;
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
