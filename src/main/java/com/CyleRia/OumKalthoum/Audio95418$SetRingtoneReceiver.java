/*
 * Matches the ringtone service's ERROR and RINGTONE_SET broadcasts for the Audio95418 screen
 * passed to its constructor; both branches are empty, so neither broadcast changes any state.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95418$SetRingtoneReceiver extends BroadcastReceiver {

	public Audio95418$SetRingtoneReceiver(Audio95418 audio) {
		super();
		this.audio = audio;
	}

	/**
	 * @see BroadcastReceiver#onReceive(Context, Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
		} else if ("com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
	}

	final com.CyleRia.OumKalthoum.Audio95418 audio;
}
