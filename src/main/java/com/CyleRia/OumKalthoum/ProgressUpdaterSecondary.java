/*
 * Updates the seek bar and the time label from the service's current position, and reposts
 * player.progressRunnable every 1000 ms while the service is playing. A missing service or seek
 * bar, or stopped playback, ends the cycle.
 */
package com.CyleRia.OumKalthoum;

final class ProgressUpdaterSecondary
	implements Runnable
{
	final Audio95421 player;

	ProgressUpdaterSecondary(Audio95421 audio95421)
	{
		player = audio95421;
	}

	public final void run()
	{
		if(player.audioService != null)
		{
			if(player.seekBar != null)
			{
				int position = player.audioService.getCurrentPosition();
				// For -1 the label shows 0:00, while the bar is still given -1.
				if(position != -1)
				{
					player.seekBar.setProgress(position);
					player.setTimeCurrent(TimeFormatter.format(position));
				} else
				{
					player.seekBar.setProgress(position);
					player.setTimeCurrent("0:00");
				}
				if(player.audioService.isPlaying())
				{
					player.seekBar.postDelayed(player.progressRunnable, 1000L);
					return;
				}
			} else
			{
				return;
			}
		}
	}
}
