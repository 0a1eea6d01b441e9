/*
 * Turns user drags on the compact seek bar into service seeks.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

final class CompactSeekListener implements SeekBar.OnSeekBarChangeListener {
	final Audio94044 player;

	CompactSeekListener(Audio94044 player) {
		this.player = player;
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Progress changes made by code, such as the progress runnable, are ignored here so they
		// do not loop back into seekTo.
		if (fromUser && this.player.audioService != null) {
			// Seeking happens only while this player's playlist is playing, but the label follows
			// the thumb either way.
			if (this.player.isPlayingPlaylist()) {
				this.player.audioService.seekTo(progress);
			}
			this.player.setCurrentTime(Audio94044.formatTime(progress));
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
