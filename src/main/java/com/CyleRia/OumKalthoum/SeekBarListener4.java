/*
 * Turns user drags on the seek bar into seeks in the audio service and updates the time label.
 * Progress set by code arrives with fromUser false and is ignored.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

final class SeekBarListener4 implements SeekBar.OnSeekBarChangeListener {

    final Audio95496 audio;

    SeekBarListener4(Audio95496 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.audio.audioService != null) {
            // A seek is sent only while this screen's playlist is the one playing, but the label
            // follows the drag either way.
            if (this.audio.isPlayingPlaylist()) {
                this.audio.audioService.seekTo(progress);
            }
            this.audio.setCurrentTime(Audio95496.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
