/*
 * Seek bar listener that reacts only to user drags. It updates the time text for the dragged
 * position, and it seeks the audio service only while isPlayingPlaylist holds.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

final class Audio94048SeekBarListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    Audio94048SeekBarListener(Audio94048 audio)
    {
        player = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean fromUser)
    {
        if (fromUser && player.audioService != null)
        {
            if (player.isPlayingPlaylist())
                player.audioService.seekTo(i);
            player.setCurrentTime(Audio94048.formatTime(i));
        }
    }

    /**
     * Touch start and stop are ignored, so each progress change during a drag seeks at once.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }

    final Audio94048 player;
}
