package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Cancels {@code infoTask} and resets/clears track-info state if the progress
 * dialog is cancelled while the task exists.
 */
final class CancelTaskOnCancelListener4 implements DialogInterface.OnCancelListener {
	final Audio94036 audio;

	CancelTaskOnCancelListener4(Audio94036 audio) {
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// With no task running, cancelling the dialog changes nothing.
		if (audio.infoTask != null) {
			// True allows the running task to be interrupted.
			audio.infoTask.cancel(true);
			audio.infoTask = null;
			audio.pendingTrack = null;
			audio.removeDialog(3);
		}
	}
}
