/*
 * Blinks the Audio94046 current-time view. Each run shows it (0, View.VISIBLE) when
 * serviceStarting is true and hides it (4, View.INVISIBLE) when false, then inverts
 * serviceStarting for the next phase.
 */
package com.CyleRia.OumKalthoum;

final class BlinkRunnable13 implements Runnable {
   final Audio94046 player;

   BlinkRunnable13(Audio94046 player) {
      this.player = player;
   }

   public final void run() {
      boolean nextState = false;
      // With no time view, the run does nothing and the flag is left as it was.
      if(this.player.currentTimeView != null) {
         if(this.player.serviceStarting) {
            this.player.currentTimeView.setVisibility(0);
         } else {
            this.player.currentTimeView.setVisibility(4);
         }

         Audio94046 target = this.player;
         if(!this.player.serviceStarting) {
            nextState = true;
         }

         target.serviceStarting = nextState;
      }

   }
}
