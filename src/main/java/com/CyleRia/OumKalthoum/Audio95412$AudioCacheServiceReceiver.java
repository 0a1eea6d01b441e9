package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95412$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio95412 host;

    /**
     * Any broadcast sent to this receiver triggers the same cache refresh, whatever its action.
     */
    public void onReceive(Context context, Intent intent) {
        Audio95412.updateCacheStatus();
    }
}
