package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * Cancelling dialog 3 interrupts the running task and tidies up. With no task running, nothing
 * happens.
 */
final class PrimaryCancelTaskListener implements DialogInterface.OnCancelListener {
	final Audio94049 player;

	PrimaryCancelTaskListener(final Audio94049 player) {
		this.player = player;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		if (player.currentTask != null) {
			// Passing true allows the task's thread to be interrupted.
			player.currentTask.cancel(true);
			Audio94049.access$5300(player);
			Audio94049.access$5000(player);
			player.removeDialog(3);
		}
	}
}
