/*
 * Lets the user abandon a track-info lookup by cancelling Audio94050's progress dialog.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog interrupts the track-info task; nothing happens without one.
 */
final class SecondaryLoadCancelListener implements DialogInterface.OnCancelListener {
	final Audio94050 player;

	SecondaryLoadCancelListener(final Audio94050 player) {
		this.player = player;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		if (player.currentTask != null) {
			// cancel(true) also interrupts a lookup that is already running; clearing currentTask
			// afterwards makes a second cancel do nothing.
			player.currentTask.cancel(true);
			player.currentTask = null;
			player.pendingItem = null;
			player.removeDialog(3);
		}
	}
}
