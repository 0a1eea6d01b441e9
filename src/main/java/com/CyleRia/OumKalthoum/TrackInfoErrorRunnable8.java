/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched. It touches
 * dialogs and toasts, so it must run on the UI thread.
 */
package com.CyleRia.OumKalthoum;

import android.widget.Toast;

/**
 * Dismisses loading dialog and shows error toast.
 */

final class TrackInfoErrorRunnable8 implements Runnable {
	
	final Audio94044 activity;

	TrackInfoErrorRunnable8(Audio94044 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
