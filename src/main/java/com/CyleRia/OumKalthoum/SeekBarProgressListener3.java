/*
 * Handles seek bar changes made by the user. If the activity is playing its playlist, the audio
 * service moves to the new position. The formatted time is shown either way.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

/**
 * Sets audio service position.
 */

final class SeekBarProgressListener3 implements SeekBar.OnSeekBarChangeListener {
	
	final Audio94045 activity;
	
	SeekBarProgressListener3(Audio94045 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekbar, int progress,
            					  boolean fromUser) {
		// Changes made from code, such as setProgress from the progress ticker, arrive with
		// fromUser false and are ignored, so they never trigger a seek.
		if ((fromUser) && (activity.audioService != null)) {
			// Only set position if playlist is playing.
			if (activity.isPlayingPlaylist()) {
				activity.audioService.seekTo(progress);
			}
			activity.setCurrentTime(TimeFormatter.format(progress));
		}
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekbar) { }
	
	@Override
	public void onStopTrackingTouch(SeekBar seekbar) { }
}
