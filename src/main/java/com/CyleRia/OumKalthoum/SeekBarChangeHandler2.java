/*
 * Handles seek bar changes. A user drag seeks the service only while this activity's playlist is
 * the one playing, and it always updates the time text.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

final class SeekBarChangeHandler2 implements SeekBar.OnSeekBarChangeListener {
	
	final Audio95419 player;
	
	SeekBarChangeHandler2(final Audio95419 player) {
		this.player = player;
	}
	
	@Override
	public final void onProgressChanged(final SeekBar seekBar,
			final int progress, final boolean fromUser) {
		// Changes set by code, such as progress updates, are ignored, and so are all changes while
		// no service is bound.
		if (fromUser && (this.player.audioService != null)) {
			if (this.player.isPlayingThisPlaylist()) {
				this.player.audioService.seekTo(progress);
			}
			this.player.setCurrentTime(TimeFormatter
					.format(progress));
		}
	}
	
	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar) {
		/* Do nothing */}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar) {
		/* Do nothing */}

}
