package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Inner class used to receive result broadcasts from the SetRingtoneService
 *
 */
@SuppressWarnings({ "unused", "ResultOfMethodCallIgnored" })

public class Audio94053$SetRingtoneReceiver extends BroadcastReceiver {

    /* package */ final Audio94053 owner;

    public Audio94053$SetRingtoneReceiver(Audio94053 audio94052) {
        this.owner = audio94052;
    }

    // Receives ringtone results but changes no state, so both outcomes end here with no effect on
    // the screen.
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The results are checked but not acted upon
        if (!"com.ExampleStudio.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.ExampleStudio.OumKalthoum.SetRingtoneService.ERROR".equals(action);
        }
    }

}
