package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

/**
 * Seeks playback when the user drags the seek bar.
 */
final class SeekBarListener11
	implements android.widget.SeekBar.OnSeekBarChangeListener
{
	final Audio95421 player;

	SeekBarListener11(Audio95421 audio95421)
	{
		player = audio95421;
	}

	public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
	{
		// Progress set in code (fromUser false) is ignored, so the updater's own setProgress calls
		// cause no seek.
		if(fromUser && player.audioService != null)
		{
			// The label follows the drag even when this playlist is not the one playing.
			if(player.isPlayingThisPlaylist())
			{
				player.audioService.seekTo(progress);
			}
			player.setTimeCurrent(TimeFormatter.format(progress));
		}
	}

	public final void onStartTrackingTouch(SeekBar seekbar)
	{
	}

	public final void onStopTrackingTouch(SeekBar seekbar)
	{
	}
}
