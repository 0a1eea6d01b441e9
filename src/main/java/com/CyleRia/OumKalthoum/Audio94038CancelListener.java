/*
 * Cancel listener for Audio94038's info dialog; clearing the flag marks the dialog as closed, the
 * same as the OK listener does.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Clears {@code showingTrackInfo} when Audio94038's info dialog is cancelled.
 */
final class Audio94038CancelListener implements DialogInterface.OnCancelListener {
	final Audio94038 audio;

	Audio94038CancelListener(Audio94038 audio) {
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}
}
