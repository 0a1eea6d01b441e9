/*
 * Copies the audio service position into the seek bar and time text, and reposts
 * screen.seekUpdater one second later while playback continues.
 */
package com.CyleRia.OumKalthoum;

/** Updates the seek bar progress while the player is playing. */
final class ProgressUpdater implements Runnable {
	
	public ProgressUpdater(Audio95497 screen) {
		this.screen = screen;
	}
	
	public final void run() {
		if (screen.audioService != null) {
			if (screen.seekBar != null) {
				final int currentPosition = screen.audioService.getCurrentPosition();
				// A position of -1 is still passed to setProgress, but the text reads 0:00 instead
				// of a formatted time.
				if (currentPosition != -1) {
					screen.seekBar.setProgress(currentPosition);
					screen.setCurrentTimeText(TimeFormatter.format(currentPosition));
				}
				else {
					screen.seekBar.setProgress(currentPosition);
					screen.setCurrentTimeText("0:00");
				}
				if (screen.audioService.isPlaying())
					screen.seekBar.postDelayed(screen.seekUpdater, 1000);
			}
		}
	}
	
	final Audio95497 screen;
	
}
