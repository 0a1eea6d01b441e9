/*
 * Receives broadcasts and ignores every one, since onReceive has an empty body.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94044$AudioCacheServiceReceiver extends BroadcastReceiver
{
   Audio94044 player;

   public void onReceive(Context context, Intent intent)
   {
   }
}
