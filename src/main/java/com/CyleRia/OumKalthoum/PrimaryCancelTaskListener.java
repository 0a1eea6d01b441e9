/*
 * On dialog cancel, interrupts the player's running task, drops it and its pending item, and
 * removes dialog 3.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class PrimaryCancelTaskListener implements DialogInterface.OnCancelListener {
	final Audio94049 player;

	PrimaryCancelTaskListener(final Audio94049 player) {
		this.player = player;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		// Does nothing when no task is running.
		if (player.currentTask != null) {
			player.currentTask.cancel(true);
			player.currentTask = null;
			player.pendingItem = null;
			player.removeDialog(3);
		}
	}
}
