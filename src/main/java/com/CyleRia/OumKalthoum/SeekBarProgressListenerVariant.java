/*
 * Only user changes act; setProgress calls made in code, such as those from the progress updater,
 * arrive with fromUser false and are ignored. A user change seeks the audio service when
 * isPlayingPlaylist holds, and it always updates the current-time text through formatTime.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

final class SeekBarProgressListenerVariant implements SeekBar.OnSeekBarChangeListener {
  SeekBarProgressListenerVariant(final Audio95501 player) {
    this.player = player;
  }

  @Override
  public final void onProgressChanged(final SeekBar seekBar, final int progress,
      final boolean fromUser) {
    if (fromUser && (player.audioService != null)) {
      if (player.isPlayingPlaylist()) {
        player.audioService.seekTo(progress);
      }

      player.setCurrentTimeText(Audio95501.formatTime(progress));
    }
  }

  @Override
  public final void onStartTrackingTouch(final SeekBar seekBar) {
  }

  @Override
  public final void onStopTrackingTouch(final SeekBar seekBar) {
  }

  final Audio95501 player;
}
