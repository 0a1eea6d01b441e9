package com.CyleRia.OumKalthoum;

/**
 * Mirrors the service's playback position into the seek bar and current-time
 * text, and reposts itself every second while playing.
 */
final class ProgressUpdateRunnable8 implements Runnable {
	final Audio94037 audio;

	ProgressUpdateRunnable8(Audio94037 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		if (audio.audioService != null) {
			if (audio.seekBar != null) {
				int position = audio.audioService.getCurrentPosition();

				// A position of -1 still goes to the seek bar, but the text shows 0:00.
				if (position != -1) {
					audio.seekBar.setProgress(position);
					audio.setCurrentTime(TimeFormatter.format(position));
				} else {
					audio.seekBar.setProgress(position);
					audio.setCurrentTime("0:00");
				}

				if (audio.audioService.isPlaying()) {
					// It reschedules itself only while playing, so pausing stops the updates.
					audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
				}
			}
		}
	}
}
