/*
 * Acts only on user drags while a playback service is bound. It seeks the service only when the
 * owner's playlist is the one playing, but updates the elapsed time label either way.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

/** Handles manual SeekBar scrubbing from the Audio95499 playback panel. */
final class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener {
    final Audio95499 owner;

    SeekBarChangeHandler(Audio95499 owner) {
        this.owner = owner;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code arrives with fromUser false and is ignored, so refreshing the bar
        // never causes a seek.
        if (fromUser && owner.audioService != null) {
            if (owner.isPlayingPlaylist()) {
                owner.audioService.seekTo(progress);
            }
            owner.setTimeCurrent(Audio95499.formatTime(progress));
        }
    }

    /**
     * Touch start and stop need no handling, because seeking follows every progress change.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}
}
