/*
 * Runnable that copies the service's playback position into the seek bar and time text, then
 * reposts player.seekRunnable every 1000 ms while the service is playing.
 */
package com.CyleRia.OumKalthoum;

final class Audio94048ProgressRunnable
    implements Runnable
{

    Audio94048ProgressRunnable(Audio94048 audio)
    {
        player = audio;
    }

    @Override
    public final void run()
    {
        if (player.audioService != null)
        {
            if (player.seekBar != null)
            {
                int i = player.audioService.getCurrentPosition();
                // A position of -1 means none is known: the bar is still given -1, and the text
                // shows 0:00.
                if (i != -1)
                {
                    player.seekBar.setProgress(i);
                    player.setCurrentTime(Audio94048.formatTime(i));
                } else
                {
                    player.seekBar.setProgress(i);
                    player.setCurrentTime("0:00");
                }
                // Once playback stops, this chain ends until the runnable is posted again.
                if (player.audioService.isPlaying())
                    player.seekBar.postDelayed(player.seekRunnable, 1000L);
            }
        }
    }

    final Audio94048 player;
}
