package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Clears {@code showingTrackInfo} when a dialog button is clicked.
 */
final class DialogClickDismissListenerAlt implements DialogInterface.OnClickListener {
	final Audio94037 audio;

	DialogClickDismissListenerAlt(Audio94037 audio) {
		this.audio = audio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The button index is ignored: any button closes the info dialog.
		audio.showingTrackInfo = false;
	}
}
