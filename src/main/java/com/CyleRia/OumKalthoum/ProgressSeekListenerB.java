/*
 * Handles drags on the seek bar: audioService seeks only while isPlayingPlaylist holds, and the
 * time label always follows the thumb.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

final class ProgressSeekListenerB implements SeekBar.OnSeekBarChangeListener {
    final Audio95495 activity;

    ProgressSeekListenerB(Audio95495 activity) {
        this.activity = activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls pass fromUser as false, so updates such as those from
        // ProgressUpdateRunnableB never trigger a seek.
        if (fromUser) {
            if (this.activity.audioService == null) {
                return;
            }
            if (this.activity.isPlayingPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setCurrentTime(Audio95495.formatTime(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
