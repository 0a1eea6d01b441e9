/*
 * Applies user drags on the progress bar. The service seeks only while isPlaybackActive holds, but
 * the time label follows the thumb either way. Programmatic changes and touch start and stop do
 * nothing.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

final class ProgressSeekListener6 implements SeekBar.OnSeekBarChangeListener {
    final Audio95494 activity;

    ProgressSeekListener6(Audio95494 activity) {
        this.activity = activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // With no service there is neither a seek nor a label update.
            if (this.activity.m_audioService == null) {
                return;
            }
            if (this.activity.isPlaybackActive()) {
                this.activity.m_audioService.seekTo(progress);
            }
            this.activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
