package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*******************************************************************************
 * Receives broadcast intents from the audio cache service.
 */
public class Audio95486$AudioCacheServiceReceiver extends BroadcastReceiver
{
  /**
   * This field is never assigned here, so onReceive uses only static members.
   */
  Audio95486 owner;
  /**
    * A {@link android.content.BroadcastReceiver} receiving Intents from
    * various Activities and Services. A receiver contains filters for the
    * events it is interested in. If a broadcast message matches that filter
    * then the receiver's onReceive method is called.
    *
    * @param context Activity or Service
    * @param intent The Intent that was broadcasted.
    */
   @Override
   public void onReceive(Context context, Intent intent)
   {
     // Every broadcast is ignored, whatever its action.
  }
}
