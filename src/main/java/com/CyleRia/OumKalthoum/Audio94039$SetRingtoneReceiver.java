/*
 * Matches the ringtone service's success and error actions and takes no UI action for either, so
 * these broadcasts have no visible effect.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94039$SetRingtoneReceiver extends BroadcastReceiver {
    
    final Audio94039 owner;

    @Override
    public void onReceive(Context context, Intent intent) {
    	// Any other action falls through both branches and is likewise ignored.
    	String action = intent.getAction();

		if("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// No UI response necessary
		}
		else if("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
			// No UI response necessary
		}
    }

    public Audio94039$SetRingtoneReceiver(Audio94039 activity) {
        super();
    	owner = activity;
    }
}
