/*
 * Each run shows or hides the player's current-time view according to liveFlag and then flips the
 * flag, so successive runs alternate; a null view leaves everything unchanged.
 */
package com.CyleRia.OumKalthoum;

import android.view.View;

final class BlinkRunnable8 implements Runnable {
  BlinkRunnable8(final Audio95500 player) {
    this.player = player;
  }

  @Override
  public final void run() {
    if (player.timeCurrentView != null) {
      if (player.liveFlag) {
        player.timeCurrentView.setVisibility(View.VISIBLE);
      } else {
        player.timeCurrentView.setVisibility(View.INVISIBLE);
      }

      player.liveFlag = !player.liveFlag;
    }
  }

  final Audio95500 player;
}
