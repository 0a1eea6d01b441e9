/*
 * On dialog cancel, cancels the running info task with interruption, forgets it and its pending
 * item, and removes dialog 3. Nothing happens if no task is set.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener {
	final Audio94043 player;

	CancelTaskListener2(Audio94043 player) {
		this.player = player;
	}

	public final void onCancel(DialogInterface dialog) {
		if (this.player.infoTask != null) {
			this.player.infoTask.cancel(true);
			this.player.infoTask = null;
			this.player.pendingInfoItem = null;
			this.player.removeDialog(3);
		}
	}
}
