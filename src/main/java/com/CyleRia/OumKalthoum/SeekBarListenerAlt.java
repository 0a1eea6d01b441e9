/*
 * Handles seek bar moves made by the user's touch. The progress ticker's programmatic setProgress
 * calls arrive with touch false and are ignored, so they cause no seeks.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

final class SeekBarListenerAlt implements SeekBar.OnSeekBarChangeListener {
    final Audio95505 player;

    SeekBarListenerAlt(Audio95505 player) {
        this.player = player;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean touch) {
        if (touch) {
            if (this.player.playerService != null) {
                // If this playlist is not the one playing, only the label moves and no seek is
                // sent to the service.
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
