/*
 * Listens for the ringtone service's success and error broadcasts for the player screen; both
 * branches are empty, so neither outcome changes anything.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94041$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Audio94041 audioPlayer;
	
	public Audio94041$SetRingtoneReceiver(Audio94041 aP) {
		audioPlayer = aP;
	}

	@Override
	public void onReceive(Context ctx, Intent intent) { 
    	final String action = intent.getAction(); 
    	
    	if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {} 
    	else if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {}
	}
}
