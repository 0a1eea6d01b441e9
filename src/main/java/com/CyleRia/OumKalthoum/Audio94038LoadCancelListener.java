/*
 * Attached to progress dialog 3; cancel(true) allows the running task to be interrupted, and the
 * task and item fields are cleared so the next request starts fresh.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Cancels Audio94038's running track info task when its progress dialog is cancelled.
 */
final class Audio94038LoadCancelListener implements DialogInterface.OnCancelListener {
	final Audio94038 audio;

	Audio94038LoadCancelListener(Audio94038 audio) {
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// With no task running, a cancel changes nothing and the dialog is not removed here.
		if (audio.trackInfoTask != null) {
			audio.trackInfoTask.cancel(true);
			audio.trackInfoTask = null;
			audio.gettingTrackInfoItem = null;
			audio.removeDialog(3);
		}
	}
}
