package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Clears {@code showingTrackInfo} when the dialog is cancelled.
 */
final class DialogCancelDismissListener implements DialogInterface.OnCancelListener {
	final Audio94036 audio;

	DialogCancelDismissListener(Audio94036 audio) {
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// The flag is cleared on cancel as well as on click, so a back-press also counts as
		// closing the info dialog.
		audio.showingTrackInfo = false;
	}
}
