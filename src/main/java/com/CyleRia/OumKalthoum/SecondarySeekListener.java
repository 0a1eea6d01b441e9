/*
 * Acts only on user drags. With an audio service bound, it updates the time text to the dragged
 * position, and seeks only when the player reports it is playing its playlist.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

final class SecondarySeekListener implements SeekBar.OnSeekBarChangeListener {
	final Audio94050 player;

	SecondarySeekListener(final Audio94050 player) {
		this.player = player;
	}

	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		if (fromUser) {
			if ((player.audioService != null)) {
				if (player.isPlayingPlaylist()) {
					player.audioService.seekTo(progress);
				}
				player.setCurrentTime(Audio94050.formatTime(progress));
			}
		}
	}

	/**
	 * The start and end of a drag need no handling, because each progress change already seeks.
	 */
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {}
}
