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
			// Any broadcast to this receiver refreshes the cache status; the action is not
			// checked, and owner must be set before registration.
			this.owner.updateAudioCacheStatus();
		}
		
	}
