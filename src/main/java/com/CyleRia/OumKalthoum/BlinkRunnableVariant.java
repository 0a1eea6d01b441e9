/*
 * Each run shows or hides the player's current-time view according to unusedFlag and then flips
 * the flag, so successive runs alternate; a null view leaves everything unchanged.
 */
package com.CyleRia.OumKalthoum;

import android.view.View;

final class BlinkRunnableVariant implements Runnable {
  BlinkRunnableVariant(final Audio95501 player) {
    this.player = player;
  }

  @Override
  public final void run() {
    if (player.currentTimeView != null) {
      if (player.unusedFlag) {
        player.currentTimeView.setVisibility(View.VISIBLE);
      } else {
        player.currentTimeView.setVisibility(View.INVISIBLE);
      }

      player.unusedFlag = !player.unusedFlag;
    }
  }

  final Audio95501 player;
}
