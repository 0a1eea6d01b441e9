/*
 * Only user drags act, and only while the service is bound; the seek reaches the service only when
 * it plays this activity's playlist, but the time text follows the thumb either way.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

/**
 * Seeks the player while the user drags Audio94038's seek bar.
 */
final class Audio94038SeekListener implements SeekBar.OnSeekBarChangeListener {
	final Audio94038 audio;

	Audio94038SeekListener(Audio94038 audio) {
		this.audio = audio;
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && audio.audioService != null) {
			if (audio.isPlayingOwnPlaylist()) {
				audio.audioService.seekTo(progress);
			}
			audio.setCurrentTime(Audio94038.formatTime(progress));
		}
	}
}
