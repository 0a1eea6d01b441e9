/*
 * Receives ringtone broadcasts for an activity it is constructed with, matching the RINGTONE_SET
 * and ERROR actions; both branches are empty, so neither broadcast changes anything.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for data received from the SetRingtoneService.
 */
public class Audio95502$SetRingtoneReceiver extends BroadcastReceiver {
final Audio95502 activity;
public Audio95502$SetRingtoneReceiver(Audio95502 activity) { this.activity = activity; }
/**
 * Calling equals on the constant lets a null action fall through without an exception.
 */
@Override  public void onReceive(Context context, Intent intent) { String action = intent.getAction(); if("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) { } else if("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action)) { } }
}
