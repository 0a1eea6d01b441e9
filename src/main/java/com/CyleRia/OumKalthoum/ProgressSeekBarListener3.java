package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

/**
 * Drives playback when the progress bar is moved by the user: seeks the
 * service while playing a playlist and mirrors the position into the
 * current-time text.
 */
final class ProgressSeekBarListener3 implements SeekBar.OnSeekBarChangeListener {
	final Audio94037 audio;

	ProgressSeekBarListener3(Audio94037 audio) {
		this.audio = audio;
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		// Nothing to do when seeking starts.
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// Playback is already seeked as progress updates while the user drags.
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && audio.audioService != null) {
			if (audio.isPlayingCurrentPlaylist()) {
				// Seeking only happens while a playlist plays, but the time text follows the thumb
				// either way.
				audio.audioService.seekTo(progress);
			}
			audio.setCurrentTime(TimeFormatter.format(progress));
		}
	}
}
