/*
 * Self-posting tick: each run reads the service position, updates the seek bar and the time, and
 * posts seekUpdater on the seek bar again after 1000 ms, but only while the service is playing.
 */
package com.CyleRia.OumKalthoum;

/**
 * Moves Audio94038's seek bar and current time to the player's position, once a second while
 * playing.
 */
final class Audio94038ProgressUpdater implements Runnable {
	final Audio94038 audio;

	Audio94038ProgressUpdater(Audio94038 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		// With no bound service or no seek bar nothing updates, and the chain is not posted again.
		if (audio.audioService != null && audio.seekBar != null) {
			int position = audio.audioService.getCurrentPosition();

			// A position of -1 still goes to the seek bar, but the text shows 0:00.
			audio.seekBar.setProgress(position);
			audio.setCurrentTime(position != -1 ? Audio94038.formatTime(position) : "0:00");

			if (audio.audioService.isPlaying()) {
				audio.seekBar.postDelayed(audio.seekUpdater, 1000L);
			}
		}
	}
}
