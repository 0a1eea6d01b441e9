/*
 * Removes dialog 3 and shows a toast saying the track info could not be fetched; the duration 1
 * equals Toast.LENGTH_LONG.
 */
package com.CyleRia.OumKalthoum;

import android.widget.Toast;

final class Audio95417TrackInfoErrorRunnable implements Runnable {
	final Audio95417 audio;

	Audio95417TrackInfoErrorRunnable(Audio95417 audio){
		this.audio = audio;
	}

	@Override
	public final void run() {
		this.audio.removeDialog(3);
		Toast.makeText(this.audio, R.string.unable_to_get_track_info,
				1).show();
	}
}
