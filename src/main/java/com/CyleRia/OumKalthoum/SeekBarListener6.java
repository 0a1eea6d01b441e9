/*
 * Acts on seek bar changes only when the user is touching the bar. The ticker's own setProgress
 * calls report no touch, so they never trigger a seek.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

final class SeekBarListener6 implements SeekBar.OnSeekBarChangeListener {
    final Audio95503 player;

    SeekBarListener6(Audio95503 player) {
        this.player = player;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean touch) {
        if (touch) {
            if (this.player.playerService != null) {
                // The time label follows the thumb even when the service is not playing this
                // playlist; only the seek is skipped then.
                if (this.player.isPlayingPlaylist()) {
                    this.player.playerService.seekTo(progress);
                }
                this.player.setTimeCurrent(TimeFormatter.format(progress));
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
    }
}
