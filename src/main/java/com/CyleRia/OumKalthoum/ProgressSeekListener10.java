/*
 * Handles seek bar drags. A change made by the user seeks the service when it is playing the
 * player's playlist, and updates the elapsed-time label.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

/** SeekBar touch handler. */
final class ProgressSeekListener10 implements SeekBar.OnSeekBarChangeListener {
    private final Audio95424 player;

    ProgressSeekListener10(Audio95424 player) {
        this.player = player;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromTouch) {
        // Calls to setProgress from code, such as the periodic updater, arrive with fromTouch
        // false and are ignored, so they never trigger a seek.
        if (fromTouch) {
            if (player.audioService != null) {
                if (player.isPlayingPlaylist()) {
                    player.audioService.seekTo(progress);
                }
                // The label is updated even when no seek is sent.
                player.setTimeCurrent(Audio95424.formatTime(progress));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // When drag starts, no action needed
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // When drag stops, no action needed
    }
}
