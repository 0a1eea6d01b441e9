/*
 * Turns user drags on the seek bar into playback seeks and time-label updates. Progress changes
 * made by code are ignored, and both tracking callbacks do nothing.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

final class Audio95492SeekListener implements SeekBar.OnSeekBarChangeListener {
    final private Audio95492 audio;

    Audio95492SeekListener(Audio95492 audio) {
        this.audio = audio;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            // The service seeks only while the activity is playing its playlist, but the label
            // follows the drag either way.
            if (audio.isPlayingPlaylist()) {
                audio.audioService.seekTo(progress);
            }

            audio.setCurrentTime(Audio95492.formatTime(progress));
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
