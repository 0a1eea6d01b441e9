/*
 * When the dialog is cancelled, it interrupts any running track info task, then clears that task
 * and gettingTrackItem and removes dialog 3. It does nothing if no task exists.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class OnCancelStopTaskListener implements DialogInterface.OnCancelListener {
	
	final Audio95418 player;
	
	OnCancelStopTaskListener(final Audio95418 player) {
		this.player = player;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		if (this.player.trackInfoTask != null) {
			this.player.trackInfoTask.cancel(true);
			this.player.trackInfoTask = null;
			this.player.gettingTrackItem = null;
			this.player.removeDialog(3);
		}
	}
	
}
