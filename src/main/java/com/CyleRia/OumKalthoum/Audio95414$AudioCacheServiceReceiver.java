package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	public class Audio95414$AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio95414 audio ;

		@Override
		public void onReceive(Context context, Intent intent) {
			// The field is never set in this class, so it must be set before this receiver is
			// registered.
			audio.updateCacheProgress();
		}
	}
