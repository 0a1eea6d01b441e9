package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//
// BroadcastReceiver for the RINGTONE_SET and ERROR broadcasts
// sent by the SetRingtoneService.
//
public class Audio95476$SetRingtoneReceiver extends BroadcastReceiver {

final Audio95476 activity;

//
// Constructor,
//
public Audio95476$SetRingtoneReceiver(final Audio95476 activity) {
  super();
  this.activity = activity;
}

//
// Handle results from the SetRingtoneService.
//
public @Override void onReceive(final Context context, final Intent intent) {
  
  final String action = intent.getAction();
 
  
  // Both broadcasts are received but no UI change follows.
  if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) { 
    // No UI feedback
  }
  else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action)){
    // No UI feedback
  }
}

}
