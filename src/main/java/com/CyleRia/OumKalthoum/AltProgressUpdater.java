/*
 * Refreshes the Audio94047 seek bar and current-time text from the service's position. While the
 * service is playing, it posts the player's progressUpdater again one second later, so updates
 * keep coming only during playback.
 */
package com.CyleRia.OumKalthoum;

final class AltProgressUpdater implements Runnable {
   final Audio94047 player;

   AltProgressUpdater(Audio94047 player) {
      this.player = player;
   }

   public final void run() {
      if(this.player.audioService != null) {
         if(this.player.seekBar != null) {
            int position = this.player.audioService.getCurrentPosition();
            // A position of -1 is still passed to setProgress, but the time text shows 0:00
            // instead of a formatted value.
            if(position != -1) {
               this.player.seekBar.setProgress(position);
               this.player.setCurrentTime(Audio94047.formatTime(position));
            } else {
               this.player.seekBar.setProgress(position);
               this.player.setCurrentTime("0:00");
            }

            // Once playback stops, no further post is made, so the updates stop until something
            // posts the updater again.
            if(this.player.audioService.isPlaying()) {
               this.player.seekBar.postDelayed(this.player.progressUpdater, 1000L);
            }
         }
      }

   }
}
