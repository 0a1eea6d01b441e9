package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	public class Audio94040$AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio94040 owner;

		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Its only call stood for a constant accessor and is dropped; nothing is left to do.
		}
    }
