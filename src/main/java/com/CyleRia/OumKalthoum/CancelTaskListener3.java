/*
 * When the loading dialog is cancelled, this cancels the running track info task with
 * interruption, clears the task and pending item through the activity's static helpers, and
 * removes dialog 3. It does nothing when no task is running.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Cancels AsyncTask when dialog canceled and updates UI.
 */

final class CancelTaskListener3 implements DialogInterface.OnCancelListener {
	
	final Audio94044 activity;
	
	CancelTaskListener3(Audio94044 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		if (activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel(true);
			Audio94044.clearTrackInfoTask(activity);
			Audio94044.clearPendingItem(activity);
			activity.removeDialog(3);
			
		}
	}
}
