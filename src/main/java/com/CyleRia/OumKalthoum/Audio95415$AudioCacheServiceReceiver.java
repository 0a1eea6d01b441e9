/*
 * Calls the player's refreshCacheStates on every broadcast it receives, whatever the intent's
 * action or extras.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95415$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio95415 player;

    @Override
	public void onReceive(Context context, Intent intent) {
        player.refreshCacheStates();
    }

}
