package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95505$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio95505 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Its only call stood for a constant accessor and was dropped: nothing is done here.
    }
}
