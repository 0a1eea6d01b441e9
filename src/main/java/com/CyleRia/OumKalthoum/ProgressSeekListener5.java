/*
 * Lets the user scrub playback by dragging the seek bar.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

final class ProgressSeekListener5 implements SeekBar.OnSeekBarChangeListener {
    final Audio95493 activity;

    ProgressSeekListener5(Audio95493 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags act, so setProgress calls made while polling position do not seek; the
        // service seeks only while the activity's playlist is playing, but the time label follows
        // the drag either way.
        if (!(!fromUser || this.activity.audioService == null)) {
            if (this.activity.isPlayingPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
