/*
 * Seek bar listener that handles user drags only. The time text always follows the thumb, while
 * the service seeks only when isPlayingCurrentPlaylist holds.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

final class Audio94049SeekBarListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    Audio94049SeekBarListener(Audio94049 audio)
    {
        player = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean fromUser)
    {
        if (fromUser && player.audioService != null)
        {
            if (player.isPlayingCurrentPlaylist())
                player.audioService.seekTo(i);
            player.setCurrentTimeText(Audio94049.formatTime(i));
        }
    }

    /**
     * Touch start and stop do nothing, so seeking happens on every progress change rather than on
     * release.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }

    final Audio94049 player;
}
