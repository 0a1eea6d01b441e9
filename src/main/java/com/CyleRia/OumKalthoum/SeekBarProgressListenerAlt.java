/*
 * Handles user drags on the seek bar: it seeks the audio service only while the service is playing
 * this playlist, and in every case shows the position formatted by Audio94046.formatTime.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

/**
 * Sets audio service position.
 */

final class SeekBarProgressListenerAlt implements SeekBar.OnSeekBarChangeListener {
	
	final Audio94046 activity;
	
	SeekBarProgressListenerAlt(Audio94046 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekbar, int progress,
            					  boolean fromUser) {
		// Programmatic progress updates carry fromUser false and fall through here, which keeps
		// ticker updates from seeking back into the stream.
		if ((fromUser) && (activity.audioService != null)) {
			// Only set position if playlist is playing.
			if (activity.isServicePlayingPlaylist()) {
				activity.audioService.seekTo(progress);
			}
			activity.setCurrentTime(Audio94046.formatTime(progress));
		}
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekbar) { }
	
	@Override
	public void onStopTrackingTouch(SeekBar seekbar) { }
}
