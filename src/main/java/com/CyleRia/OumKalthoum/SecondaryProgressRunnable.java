/*
 * Sets the seek bar and the time text from the service's position. While playing, it posts
 * player.progressUpdater again one second later.
 */
package com.CyleRia.OumKalthoum;

final class SecondaryProgressRunnable implements Runnable {
	final Audio94050 player;

	SecondaryProgressRunnable(final Audio94050 player) {
		this.player = player;
	}

	@Override
	public final void run() {
		if (player.audioService == null) {
			return;
		}

		if (player.seekBar != null) {
			int position = player.audioService.getCurrentPosition();
			// A position of -1 still goes to the seek bar, but the text shows 0:00.
			if (position != -1) {
				player.seekBar.setProgress(position);
				player.setCurrentTime(Audio94050.formatTime(position));
			} else {
				player.seekBar.setProgress(position);
				player.setCurrentTime("0:00");
			}
			if (player.audioService.isPlaying()) {
				player.seekBar.postDelayed(player.progressUpdater, 1000);
			}
		}
	}
}
