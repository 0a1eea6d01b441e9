/*
 * Seek bar listener for Audio94047 that acts only on user changes while a service is bound. It
 * seeks the service when isPlayingPlaylist holds, and in either case shows the dragged position as
 * the time text.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

final class SeekBarListener8 implements SeekBar.OnSeekBarChangeListener {
   final Audio94047 player;

   SeekBarListener8(Audio94047 player) {
      this.player = player;
   }

   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Programmatic setProgress calls, such as the progress updater's, arrive with fromUser false
      // and are ignored here.
      if(fromUser && this.player.audioService != null) {
         if(this.player.isPlayingPlaylist()) {
            this.player.audioService.seekTo(progress);
         }

         this.player.setCurrentTime(Audio94047.formatTime(progress));
      }

   }

   /**
    * Touch start and stop need no handling because seeking follows each progress change.
    */
   public final void onStartTrackingTouch(SeekBar seekBar) {}

   public final void onStopTrackingTouch(SeekBar seekBar) {}
}
