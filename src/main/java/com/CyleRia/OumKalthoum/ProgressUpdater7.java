/*
 * Sets the seek bar and time text from the service's position, then reposts itself every 1000 ms
 * through player.progressUpdater while playing; it stops when the service or seek bar is null or
 * playback is not playing.
 */
package com.CyleRia.OumKalthoum;

final class ProgressUpdater7 implements Runnable {
    final Audio94055 player;

    ProgressUpdater7(Audio94055 audio) {
        player = audio;
    }

    @Override
    public final void run() {
        if (player.audioService == null) {
            return;
        }
        if (player.seekBar != null) {
            int i = player.audioService.getCurrentPosition();
            // A position of -1 is still passed to the bar, but the label shows 0:00 instead of
            // formatting it.
            if (i != -1) {
                player.seekBar.setProgress(i);
                player.setCurrentTimeText(Audio94055.formatTime(i));
            } else {
                player.seekBar.setProgress(i);
                player.setCurrentTimeText("0:00");
            }
            if (player.audioService.isPlaying()) {
                player.seekBar.postDelayed(player.progressUpdater, 1000L);
                return;
            }
        }
    }
}
