/*
 * Makes the player's current-time view blink: each run shows or hides it based on the seeking
 * flag, then flips that flag for the next run.
 */
package com.CyleRia.OumKalthoum;

final class BlinkRunnable11 implements Runnable {
	final Audio94043 player;

	BlinkRunnable11(Audio94043 player) {
		this.player = player;
	}

	public final void run() {
		if (this.player.currentTimeView != null) {
			if (this.player.seeking) {
				this.player.currentTimeView.setVisibility(0);
			} else {
				this.player.currentTimeView.setVisibility(4);
			}
			this.player.seeking = !this.player.seeking;
		}
	}
}
