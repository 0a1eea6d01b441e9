/*
 * On cancel of the loading dialog, this interrupts and cancels the fetch task, nulls fetchTask and
 * pendingItem, and removes dialog 3. It skips everything when no fetch task exists.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Cancels AsyncTask when dialog canceled and updates UI.
 */

final class CancelTaskListenerAlt implements DialogInterface.OnCancelListener {
	
	final Audio94045 activity;
	
	CancelTaskListenerAlt(Audio94045 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		if (activity.fetchTask != null) {
			activity.fetchTask.cancel(true);
			activity.fetchTask = null;
			activity.pendingItem = null;
			activity.removeDialog(3);
			
		}
	}
}
