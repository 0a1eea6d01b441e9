/*
 * Each run flips the timeCurrent view between visible and invisible, using the player's debugLog
 * flag as the phase, so successive runs alternate.
 */
package com.CyleRia.OumKalthoum;

import android.view.View;

final class SecondaryBlinkRunnable implements Runnable {
	final Audio94050 player;

	SecondaryBlinkRunnable(final Audio94050 player) {
		this.player = player;
	}

	@Override
	public final void run() {
		if (player.timeCurrent != null) {
			if (player.debugLog) {
				player.timeCurrent.setVisibility(View.VISIBLE);
			} else {
				player.timeCurrent.setVisibility(View.INVISIBLE);
			}
			player.debugLog = !player.debugLog;
		}
	}
}
