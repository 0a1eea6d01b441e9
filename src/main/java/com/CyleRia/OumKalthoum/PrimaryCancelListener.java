/*
 * On dialog cancel, clears the player's trackInfoShowing flag so the player no longer treats the
 * info as shown.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class PrimaryCancelListener implements DialogInterface.OnCancelListener {
	final Audio94049 player;

	PrimaryCancelListener(final Audio94049 player) {
		this.player = player;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		player.trackInfoShowing = false;
	}
}
