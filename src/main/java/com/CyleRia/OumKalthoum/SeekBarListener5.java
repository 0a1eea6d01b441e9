package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

/**
 * Wrapper class to replace anonymous SeekBar.OnSeekBarChangeListener
 */
final class SeekBarListener5 implements SeekBar.OnSeekBarChangeListener {
    final Audio95502 audio;

    SeekBarListener5(Audio95502 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user act; progress set in code by ProgressUpdateTask4 must not seek
        // back.
        if (fromUser && audio.audioService != null) {
            // only seek the player when it is playing this playlist
            if (audio.isPlayingThisPlaylist()) {
                // Seeking is skipped when the service plays another playlist, but the time label
                // still follows the thumb.
                audio.audioService.seekTo(progress);
            }
            audio.setTimeCurrent(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Nothing
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Nothing
    }
}
