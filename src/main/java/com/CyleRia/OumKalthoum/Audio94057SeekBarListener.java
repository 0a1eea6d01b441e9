/*
 * Turns user drags of the seek bar into seeks on the audio service and keeps the time label
 * matched to the dragged position.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

final class Audio94057SeekBarListener implements android.widget.SeekBar.OnSeekBarChangeListener
{
    final Audio94057 audio;

    Audio94057SeekBarListener(Audio94057 audio)
    {
        super();
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Progress set from code, such as by the progress updater, is ignored, as are drags before
        // the service binds.
        if (fromUser && audio.audioService != null)
        {
            // The label follows the drag even when no playlist item is playing; only the seek
            // depends on isPlayingPlaylistItem.
            if (audio.isPlayingPlaylistItem())
                audio.audioService.seekTo(progress);

            audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
