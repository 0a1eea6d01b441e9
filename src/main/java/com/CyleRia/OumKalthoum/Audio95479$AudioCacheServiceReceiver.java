package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	public class Audio95479$AudioCacheServiceReceiver extends BroadcastReceiver {
		
		Audio95479 owner;

		/* (non-Javadoc)
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// Its only call was a no-op cache status refresh, dropped as in the other albums.
		}
		
	}
