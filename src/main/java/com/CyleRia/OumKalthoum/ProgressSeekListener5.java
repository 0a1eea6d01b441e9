package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

/**
 * Seeks playback while the user drags the progress bar.
 */
final class ProgressSeekListener5 implements SeekBar.OnSeekBarChangeListener {
    final AudioPlayerActivity activity;

    ProgressSeekListener5(AudioPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are handled, so the bar's own progress updates never trigger a seek back
        // into the player.
        if (!(!fromUser || this.activity.audioService == null)) {
            // The time label still follows the thumb when playback is inactive; only the seek
            // itself is skipped.
            if (this.activity.isPlaybackActive()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setTimeText(AudioPlayerActivity.access$3000(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
