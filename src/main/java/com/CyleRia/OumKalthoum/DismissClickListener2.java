/*
 * Clicking this dialog button marks the track-info dialog as no longer shown.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class DismissClickListener2 implements DialogInterface.OnClickListener {
	final Audio94043 player;

	DismissClickListener2(Audio94043 player) {
		this.player = player;
	}

	public final void onClick(DialogInterface dialog, int which) {
		this.player.showingTrackInfo = false;
	}
}
