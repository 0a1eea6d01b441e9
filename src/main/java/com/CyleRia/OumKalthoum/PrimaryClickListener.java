/*
 * Any button click on the dialog clears the player's trackInfoShowing flag, with the same effect
 * as PrimaryCancelListener.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class PrimaryClickListener implements DialogInterface.OnClickListener {
	final Audio94049 player;

	PrimaryClickListener(final Audio94049 player) {
		this.player = player;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		player.trackInfoShowing = false;
	}
}
