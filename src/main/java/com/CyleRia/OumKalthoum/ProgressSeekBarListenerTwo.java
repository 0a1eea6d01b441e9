/*
 * Moves Audio95417's playback and current-time text to wherever the user drags the seek bar;
 * changes that did not come from the user do nothing.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

final class ProgressSeekBarListenerTwo implements SeekBar.OnSeekBarChangeListener {
    final Audio95417 activity;

    ProgressSeekBarListenerTwo(Audio95417 audio95417) {
        this.activity = audio95417;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.activity.audioService != null) {
            // Outside playlist playback the seek is skipped but the time text still tracks the
            // thumb; nothing happens until audioService is set.
            if (this.activity.isPlayingPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
