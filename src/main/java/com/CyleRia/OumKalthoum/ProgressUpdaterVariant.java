/*
 * Copies the audio service's position to the seek bar and the current-time text. While the service
 * is playing, it posts player.progressRunnable again after 1000 ms; once playback is not active
 * there is no repost, so the updates stop.
 */
package com.CyleRia.OumKalthoum;

final class ProgressUpdaterVariant implements Runnable {
  ProgressUpdaterVariant(final Audio95501 player) {
    this.player = player;
  }

  @Override
  public final void run() {
    if (player.audioService != null) {
      if (player.seekBar != null) {
        final int position = player.audioService.getCurrentPosition();

        // A position of -1 is still passed to the seek bar, but the text shows 0:00 rather than
        // being formatted.
        if (position != -1) {
          player.seekBar.setProgress(position);
          player.setCurrentTimeText(Audio95501.formatTime(position));
        } else {
          player.seekBar.setProgress(position);
          player.setCurrentTimeText("0:00");
        }

        if (player.audioService.isPlaying()) {
          player.seekBar.postDelayed(player.progressRunnable, 1000);
        }
      }
    }
  }

  final Audio95501 player;
}
