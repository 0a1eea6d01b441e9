/*
 * When the user drags the seek bar, seeks playback and updates the elapsed-time label; progress
 * set from code is ignored.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

final class ProgressSeekBarListener4 implements SeekBar.OnSeekBarChangeListener {
    final Audio95416 activity;

    ProgressSeekBarListener4(Audio95416 audio95416) {
        this.activity = audio95416;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.activity.audioService != null) {
            // The label follows the drag even when the activity is not playing its playlist, and
            // only the seek is skipped; with no audioService neither happens.
            if (this.activity.isPlayingPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setTimeCurrent(Audio95416.formatTime(progress));
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
