/*
 * Sets the seek bar and time text from the service's current position. While the service is
 * playing, it reposts seekBarUpdater one second later, so updates repeat until playback stops.
 */
package com.CyleRia.OumKalthoum;

final class Audio95418ProgressUpdater implements Runnable {
	final Audio95418 audio;

	Audio95418ProgressUpdater(Audio95418 audio){
		this.audio = audio;
	}

	@Override
	public final void run() {
		if (this.audio.audioService != null) {
			if (this.audio.seekBar != null) {
				int position = this.audio.audioService.getCurrentPosition();
				// A position of -1 shows "0:00" as the time text, while the -1 itself is still
				// passed to setProgress.
				if (position != -1) {
					this.audio.seekBar.setProgress(position);
					this.audio.setCurrentTimeText(TimeFormatter
							.format(position));
				}
                else {
					this.audio.seekBar.setProgress(position);
					this.audio.setCurrentTimeText("0:00");
				}

				if (this.audio.audioService.isPlaying()) {
					this.audio.seekBar.postDelayed(
							this.audio.seekBarUpdater, 1000L);
				}
			}
		}
	}
}
