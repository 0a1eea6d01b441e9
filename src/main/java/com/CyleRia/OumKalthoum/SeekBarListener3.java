/*
 * Turns user drags of the seek bar into seeks. While a service is bound, the time label follows
 * every user change, but the service seeks only when isPlayingOurPlaylist holds. Changes made by
 * code are ignored, and touch start and stop do nothing.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

final class SeekBarListener3 implements SeekBar.OnSeekBarChangeListener {
    final Audio95489 activity;

    SeekBarListener3(final Audio95489 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingOurPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setTimeCurrent(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
