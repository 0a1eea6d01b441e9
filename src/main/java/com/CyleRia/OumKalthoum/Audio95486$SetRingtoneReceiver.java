package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*******************************************************************************
 * Receives broadcast intents from the ringtone service.
 */
public class Audio95486$SetRingtoneReceiver extends BroadcastReceiver
{
  final Audio95486 owner;
  /** Class constructor.
   *
   * @param   audio95486Activity  the GUI thread main class
   */
  public Audio95486$SetRingtoneReceiver(Audio95486 audio95486Activity)
  {
    super();
    owner = audio95486Activity;
  }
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
    String action = intent.getAction();
    // Both ringtone results are received and ignored, so neither success nor error changes the UI.
    if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action))
    {
    }
    else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action))
    {
    }
  }
}
