/*
 * Updates the seek bar and the current-time label from the service's playback position. While the
 * service is playing, it posts progressUpdater again after 1000 ms, so ticks continue only during
 * playback.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

final class ProgressRunnable implements Runnable {
    final Audio95503 player;

    ProgressRunnable(Audio95503 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        AudioService service = this.player.playerService;
        if (service != null) {
            SeekBar bar = this.player.seekBar;
            if (bar != null) {
                int position = this.player.playerService.getCurrentPosition();
                // A position of -1 is still passed to the bar, but the label shows 0:00 instead of
                // a formatted value.
                if (position != -1) {
                    this.player.seekBar.setProgress(position);
                    this.player.setTimeCurrent(TimeFormatter.format(position));
                } else {
                    this.player.seekBar.setProgress(position);
                    this.player.setTimeCurrent("0:00");
                }
                if (this.player.playerService.isPlaying()) {
                    this.player.seekBar.postDelayed(this.player.progressUpdater, 1000);
                    return;
                }
                return;
            }
        }
    }
}
