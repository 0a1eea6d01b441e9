/*
 * Clicking any dialog button clears the player's showingTrackInfo flag; which button was pressed
 * does not matter.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class DialogConfirmListener implements DialogInterface.OnClickListener {
  DialogConfirmListener(final Audio95500 player) {
    this.player = player;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    player.showingTrackInfo = false;
  }

  final Audio95500 player;
}
