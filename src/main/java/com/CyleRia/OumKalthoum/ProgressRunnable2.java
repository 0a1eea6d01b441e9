/*
 * Refreshes the player's seek bar and time label from the service's position. While playing, it
 * reposts progressTicker every 1000 ms, so the updates stop on their own when playback stops.
 */
package com.CyleRia.OumKalthoum;

final class ProgressRunnable2 implements Runnable {
	final Audio94043 player;

	ProgressRunnable2(Audio94043 player) {
		this.player = player;
	}

	public final void run() {
		if (this.player.audioService != null) {
			if (this.player.seekBar != null) {
				int ms = this.player.audioService.getCurrentPosition();
				// A -1 position still sets the bar, but the label is forced to "0:00".
				if (ms != -1) {
					this.player.seekBar.setProgress(ms);
					this.player.setCurrentTime(TimeFormatter.format(ms));
				} else {
					this.player.seekBar.setProgress(ms);
					this.player.setCurrentTime("0:00");
				}
				if (this.player.audioService.isPlaying()) {
					this.player.seekBar.postDelayed(this.player.progressTicker,
							1000);
				}
			}
		}
	}
}
