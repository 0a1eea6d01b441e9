package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Handles the dialog cancellation event for the track info download task. Performs the necessary
 * cleanup and removes the dialog.
 */
final class TaskCancelListener2 implements DialogInterface.OnCancelListener {
	
	public TaskCancelListener2(Audio95497 screen) {
		this.screen = screen;
	}
	
	public final void onCancel(DialogInterface dialog) {
		// Does nothing if no info task exists; otherwise the task is cancelled with interruption
		// and dialog 3 removed.
		if (screen.infoTask != null) {
			screen.infoTask.cancel(true);
			screen.infoTask = null;
			screen.pendingTrack = null;
			screen.removeDialog(3);
		}
	}
	
	final Audio95497 screen;
	
}
