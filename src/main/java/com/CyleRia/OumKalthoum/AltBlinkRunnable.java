/*
 * Blinks the Audio94047 current-time view. Each run shows it (0, View.VISIBLE) when loadingFlag is
 * true and hides it (4, View.INVISIBLE) when false, then inverts loadingFlag so the next run shows
 * the other phase.
 */
package com.CyleRia.OumKalthoum;

final class AltBlinkRunnable implements Runnable {
   final Audio94047 player;

   AltBlinkRunnable(Audio94047 player) {
      this.player = player;
   }

   public final void run() {
      boolean nextState = false;
      // With no time view, the run does nothing and the flag keeps its value.
      if(this.player.currentTimeView != null) {
         if(this.player.loadingFlag) {
            this.player.currentTimeView.setVisibility(0);
         } else {
            this.player.currentTimeView.setVisibility(4);
         }

         Audio94047 target = this.player;
         if(!this.player.loadingFlag) {
            nextState = true;
         }

         target.loadingFlag = nextState;
      }

   }
}
