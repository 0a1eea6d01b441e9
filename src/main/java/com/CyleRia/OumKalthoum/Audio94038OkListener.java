/*
 * Click listener for the info dialog; any button index clears the flag, matching the cancel
 * listener.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Clears {@code showingTrackInfo} when Audio94038's info dialog button is clicked.
 */
final class Audio94038OkListener implements DialogInterface.OnClickListener {
	final Audio94038 audio;

	Audio94038OkListener(Audio94038 audio) {
		this.audio = audio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}
}
