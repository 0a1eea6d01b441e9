/*
 * Keeps the compact seek bar and time label in step with the audio service. Each run copies the
 * current position and, while playing, reposts progressRunnable after 1000 ms, so the chain ends
 * once playback stops.
 */
package com.CyleRia.OumKalthoum;

final class CompactProgressRunnable implements Runnable {
	final Audio94044 player;

	CompactProgressRunnable(Audio94044 player) {
		this.player = player;
	}

	public final void run() {
		if (this.player.audioService != null) {
			if (this.player.seekBar != null) {
				int ms = this.player.audioService.getCurrentPosition();
				// A -1 position still goes to the seek bar, but the label shows "0:00" instead of
				// a formatted time.
				if (ms != -1) {
					this.player.seekBar.setProgress(ms);
					this.player.setCurrentTime(Audio94044.formatTime(ms));
				} else {
					this.player.seekBar.setProgress(ms);
					this.player.setCurrentTime("0:00");
				}
				if (this.player.audioService.isPlaying()) {
					this.player.seekBar.postDelayed(this.player.progressRunnable,
							1000);
				}
			} else {
			}
		}
	}
}
