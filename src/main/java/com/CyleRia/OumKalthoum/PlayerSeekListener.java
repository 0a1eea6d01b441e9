/*
 * Maps user drags on the player's seek bar to service seeks and updates the time label.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

final class PlayerSeekListener implements SeekBar.OnSeekBarChangeListener {
	final Audio94043 player;

	PlayerSeekListener(Audio94043 player) {
		this.player = player;
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Changes made by code are skipped, so the progress ticker setting the bar never triggers
		// a seek.
		if (fromUser && this.player.audioService != null) {
			// The service seeks only while this playlist plays, but the label always shows the
			// dragged time.
			if (this.player.isPlayingPlaylist()) {
				this.player.audioService.seekTo(progress);
			}
			this.player.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
