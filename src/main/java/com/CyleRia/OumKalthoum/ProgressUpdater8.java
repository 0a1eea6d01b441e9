/*
 * Updates the seek bar and the elapsed-time label from the service's position, then reposts
 * player.seekUpdater after 1000 ms while playing. With no service, no seek bar or playback
 * stopped, nothing is reposted.
 */
package com.CyleRia.OumKalthoum;

final class ProgressUpdater8
	implements Runnable
{
	final Audio95420 player;

	ProgressUpdater8(Audio95420 audio95420)
	{
		player = audio95420;
	}

	public final void run()
	{
		if(player.audioService != null)
		{
			if(player.seekBar != null)
			{
				int position = player.audioService.getCurrentPosition();
				// For -1 the label reads 0:00, but the bar still receives -1.
				if(position != -1)
				{
					player.seekBar.setProgress(position);
					player.setCurrentTime(TimeFormatter.format(position));
				} else
				{
					player.seekBar.setProgress(position);
					player.setCurrentTime("0:00");
				}
				if(player.audioService.isPlaying())
				{
					player.seekBar.postDelayed(player.seekUpdater, 1000L);
					return;
				}
			}
		}
	}
}
