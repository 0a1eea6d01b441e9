/*
 * Broadcast receiver built with the activity; it compares each received action with the
 * ringtone-set and ringtone-error actions, and neither match changes the activity or any other
 * state.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95424$SetRingtoneReceiver extends BroadcastReceiver {
  final Audio95424 activity;

  public Audio95424$SetRingtoneReceiver(Audio95424 audio) {
    activity = audio;
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (!"com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
      "com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action);
    }
  }
}
