package com.CyleRia.OumKalthoum;

import android.view.View;

/**
 * Toggles the current-time view's visibility on each run, making it blink.
 */
final class VisibilityBlinkRunnable implements Runnable {
	final Audio94037 audio;

	VisibilityBlinkRunnable(Audio94037 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		if (audio.currentTimeView != null) {
			// The visibility shown is the current flag; the flag is flipped afterwards, so each
			// run alternates.
			if (audio.loadingFlag) {
				audio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				audio.currentTimeView.setVisibility(View.INVISIBLE);
			}

			audio.loadingFlag = !audio.loadingFlag;
		}
	}
}
