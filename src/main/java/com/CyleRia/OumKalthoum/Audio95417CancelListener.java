/*
 * When its dialog is cancelled, clears the activity's showingTrackInfo flag.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class Audio95417CancelListener implements DialogInterface.OnCancelListener {
	final Audio95417 audio;

	Audio95417CancelListener(Audio95417 audio){
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.audio.showingTrackInfo = false;
	}
}
