/*
 * A broadcast receiver linked to an Audio95412 host whose onReceive ignores every intent it gets.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95412$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio95412 host;

    public void onReceive(Context context, Intent intent) {
    }
}
