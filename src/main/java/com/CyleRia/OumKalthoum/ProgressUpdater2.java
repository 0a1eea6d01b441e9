/*
 * Copies the audio service's position to the seek bar and the current-time text. While the service
 * is playing, it posts player.positionUpdater again after 1000 ms; when playback is not active no
 * repost happens, so the updates stop.
 */
package com.CyleRia.OumKalthoum;

final class ProgressUpdater2 implements Runnable {
  ProgressUpdater2(final Audio95500 player) {
    this.player = player;
  }

  @Override
  public final void run() {
    if (player.audioService != null) {
      if (player.seekBar != null) {
        final int position = player.audioService.getCurrentPosition();

        // A position of -1 is still passed to the seek bar, but the text shows 0:00 instead of a
        // formatted time.
        if (position != -1) {
          player.seekBar.setProgress(position);
          player.setTimeCurrent(TimeFormatter.format(position));
        } else {
          player.seekBar.setProgress(position);
          player.setTimeCurrent("0:00");
        }

        if (player.audioService.isPlaying()) {
          player.seekBar.postDelayed(player.positionUpdater, 1000);
        }
      }
    }
  }

  final Audio95500 player;
}
