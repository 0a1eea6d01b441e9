package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95474$AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio95474 player;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Its only call stood for a constant accessor and was dropped, so nothing is done here.
		}
	}
