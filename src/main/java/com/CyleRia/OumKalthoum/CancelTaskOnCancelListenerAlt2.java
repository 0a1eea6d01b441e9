package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Cancels {@code infoTask} and resets/clears track-info state if the progress
 * dialog is cancelled while the task exists.
 */
final class CancelTaskOnCancelListenerAlt2 implements DialogInterface.OnCancelListener {
	final Audio94037 audio;

	CancelTaskOnCancelListenerAlt2(Audio94037 audio) {
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// With no task running, cancelling the dialog changes nothing.
		if (audio.trackInfoTask != null) {
			// True allows the running task to be interrupted.
			audio.trackInfoTask.cancel(true);
			audio.trackInfoTask = null;
			audio.pendingTrackInfoItem = null;
			audio.removeDialog(3);
		}
	}
}
