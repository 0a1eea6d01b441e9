/*
 * Sets the seek bar and the time text from the audio service's current position, and reposts
 * itself one second later while playback continues.
 */
package com.CyleRia.OumKalthoum;

/**
 * Update seek bar and time view every second.
 */

final class ProgressUpdateRunnable9 implements Runnable {
	
	final Audio94045 activity;
	
	ProgressUpdateRunnable9(Audio94045 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void run() {
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				int			position = activity.audioService.getCurrentPosition();
				
				// A position of -1 shows 0:00 instead of a formatted time, though the bar still
				// receives -1.
				if (position != -1) {
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				} else {
					activity.seekBar.setProgress(position);
					activity.setCurrentTime("0:00");
				}
				
				// Once the service stops playing, the runnable is not reposted, so updates stop
				// until something posts progressUpdater again.
				if (activity.audioService.isPlaying()) {
					activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
				}
			}
		}
	}
}
