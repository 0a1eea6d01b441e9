/*
 * Broadcast receiver with an activity field; its onReceive ignores every intent and changes no
 * state.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95424$AudioCacheServiceReceiver extends BroadcastReceiver {
  Audio95424 activity;

  @Override
  public void onReceive(Context context, Intent intent) {
  }
}
