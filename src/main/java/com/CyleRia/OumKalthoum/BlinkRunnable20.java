/*
 * Each run shows or hides the current-time view according to player.debugFlag and then flips the
 * flag, so repeated runs make the view blink.
 */
package com.CyleRia.OumKalthoum;

final class BlinkRunnable20
	implements Runnable
{
	final Audio95420 player;

	BlinkRunnable20(Audio95420 audio95420)
	{
		player = audio95420;
	}

	public final void run()
	{
		if(player.currentTimeView != null)
		{
			if(player.debugFlag)
			{
				player.currentTimeView.setVisibility(0);
			} else
			{
				player.currentTimeView.setVisibility(4);
			}
			player.debugFlag = !player.debugFlag;
		}
	}
}
