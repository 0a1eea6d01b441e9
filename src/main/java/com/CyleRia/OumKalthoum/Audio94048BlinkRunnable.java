/*
 * Runnable that flips the time view between shown and hidden once per run, using loadingFlag as
 * the phase; it does not repost itself.
 */
package com.CyleRia.OumKalthoum;

final class Audio94048BlinkRunnable
    implements Runnable
{

    Audio94048BlinkRunnable(Audio94048 audio)
    {
        player = audio;
    }

    // Toggles the visibility of the current time view on each run.
    @Override
    public final void run()
    {
        if (player.currentTimeView != null)
        {
            // 0 is View.VISIBLE and 4 is View.INVISIBLE, so the hidden view keeps its space in the
            // layout.
            if (player.loadingFlag)
                player.currentTimeView.setVisibility(0);
            else
                player.currentTimeView.setVisibility(4);
            player.loadingFlag = !player.loadingFlag;
        }
    }

    final Audio94048 player;
}
