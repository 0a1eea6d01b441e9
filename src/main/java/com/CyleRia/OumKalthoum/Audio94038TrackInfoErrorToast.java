/*
 * Removes progress dialog 3 before the long toast; unlike the fallback, it leaves the pending item
 * and task fields as they are.
 */
package com.CyleRia.OumKalthoum;

import android.widget.Toast;

/**
 * Hides the progress dialog and shows the "unable to get track info" toast.
 */
final class Audio94038TrackInfoErrorToast implements Runnable {
	final Audio94038 audio;

	Audio94038TrackInfoErrorToast(Audio94038 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
