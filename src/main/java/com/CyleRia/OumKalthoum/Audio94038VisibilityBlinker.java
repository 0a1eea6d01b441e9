/*
 * Each run shows the time view when loadingPlaylist is true and hides it when false, then flips
 * the flag, so repeated posts make the time blink.
 */
package com.CyleRia.OumKalthoum;

import android.view.View;

/**
 * Blinks Audio94038's current time view: each run shows or hides it in turn.
 */
final class Audio94038VisibilityBlinker implements Runnable {
	final Audio94038 audio;

	Audio94038VisibilityBlinker(Audio94038 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		// With no time view, the flag is not flipped either.
		if (audio.timeCurrentView != null) {
			if (audio.loadingPlaylist) {
				audio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				audio.timeCurrentView.setVisibility(View.INVISIBLE);
			}

			audio.loadingPlaylist = !audio.loadingPlaylist;
		}
	}
}
