/*
 * Blinks the compact player's current-time view: each run shows it when finishing is true and
 * hides it otherwise, then flips finishing.
 */
package com.CyleRia.OumKalthoum;

final class CompactBlinkRunnable implements Runnable {
	final Audio94044 player;

	CompactBlinkRunnable(Audio94044 player) {
		this.player = player;
	}

	public final void run() {
		if (this.player.currentTimeView != null) {
			if (this.player.finishing) {
				this.player.currentTimeView.setVisibility(0);
			} else {
				this.player.currentTimeView.setVisibility(4);
			}
			this.player.finishing = !this.player.finishing;
		}
	}
}
