/*
 * Gives Audio95497's seek bar the same seek behaviour: user drags move the label and, for the
 * playing playlist, the service position; progress set in code is ignored.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

/** Handles seek actions. */
final class ProgressSeekListener13 implements SeekBar.OnSeekBarChangeListener {
	
	public ProgressSeekListener13(Audio95497 screen) {
		this.screen = screen;
	}
	
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// fromUser filters out setProgress calls made in code, and without a bound service a drag
		// does nothing.
		if (fromUser && (screen.audioService != null)) {
			// Seeking only reaches the player when this screen's playlist is the one playing, but
			// the time label follows the thumb either way.
			if (screen.isPlayingPlaylist())
				screen.audioService.seekTo(progress);
			screen.setCurrentTimeText(TimeFormatter.format(progress));
		}
	}
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	final Audio95497 screen;
	
}
