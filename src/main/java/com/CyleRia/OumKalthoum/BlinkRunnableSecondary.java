/*
 * Makes timeCurrentView blink: each run shows it when isLoadingPlaylist is true and otherwise
 * hides it as INVISIBLE, keeping its layout space, then flips that flag.
 */
package com.CyleRia.OumKalthoum;

final class BlinkRunnableSecondary
	implements Runnable
{
	final Audio95421 player;

	BlinkRunnableSecondary(Audio95421 audio95421)
	{
		player = audio95421;
	}

	public final void run()
	{
		if(player.timeCurrentView != null)
		{
			if(player.isLoadingPlaylist)
			{
				player.timeCurrentView.setVisibility(0);
			} else
			{
				player.timeCurrentView.setVisibility(4);
			}
			player.isLoadingPlaylist = !player.isLoadingPlaylist;
		}
	}
}
