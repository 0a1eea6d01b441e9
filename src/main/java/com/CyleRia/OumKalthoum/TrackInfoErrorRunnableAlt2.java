package com.CyleRia.OumKalthoum;

import android.widget.Toast;

/**
 * Hides the progress dialog and shows the "unable to get track info" toast.
 */
final class TrackInfoErrorRunnableAlt2 implements Runnable {
	final Audio94037 audio;

	TrackInfoErrorRunnableAlt2(Audio94037 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		// This removes the progress dialog first, so the toast is not left behind a spinner.
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
