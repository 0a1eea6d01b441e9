package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	public class Audio95414$AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio95414 audio ;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Its only call was the cache-progress accessor, which does nothing, so it was dropped.
		}
	}
