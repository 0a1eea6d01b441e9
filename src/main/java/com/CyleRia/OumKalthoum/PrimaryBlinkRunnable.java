/*
 * Each run flips the current-time view between visible and invisible, using the player's
 * loadingFlag as the phase, so successive runs alternate.
 */
package com.CyleRia.OumKalthoum;

import android.view.View;

final class PrimaryBlinkRunnable implements Runnable {
	final Audio94049 player;

	PrimaryBlinkRunnable(final Audio94049 player) {
		this.player = player;
	}

	@Override
	public final void run() {
		if (player.timeCurrentView != null) {
			if (player.loadingFlag) {
				player.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				player.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			player.loadingFlag = !player.loadingFlag;
		}
	}
}
