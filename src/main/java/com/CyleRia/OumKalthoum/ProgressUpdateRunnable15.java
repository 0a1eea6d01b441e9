/*
 * Updates the seek bar and the current time text from the service position. While playback
 * continues, it reposts the player's seekUpdater after 1000 ms.
 */
package com.CyleRia.OumKalthoum;

final class ProgressUpdateRunnable15 implements Runnable {

	final Audio95419 player;

	ProgressUpdateRunnable15(final Audio95419 player) {
		this.player = player;
	}

	@Override
	public final void run() {
		if (this.player.audioService != null) {
			if (this.player.seekBar != null) {
				final int position = this.player.audioService.getCurrentPosition();
				
				// A position of -1 is still passed to the seek bar, but the time text shows 0:00.
				if (position != -1) {
					this.player.seekBar.setProgress(position);
					this.player.setCurrentTime(TimeFormatter
							.format(position));
				} else {
					this.player.seekBar.setProgress(position);
					this.player.setCurrentTime("0:00");
				}
				
				// Once playback stops, nothing is reposted, so the updates end until seekUpdater
				// is posted again.
				if (this.player.audioService.isPlaying()) {
					this.player.seekBar.postDelayed(
							this.player.seekUpdater, 1000L);
				}
			}
		}
	}

}
