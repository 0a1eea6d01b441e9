/*
 * Cancelling the dialog clears the player's showingTrackInfo flag, just as a button click does.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class DialogDismissListener3 implements DialogInterface.OnCancelListener {
  DialogDismissListener3(final Audio95500 player) {
    this.player = player;
  }

  @Override
  public final void onCancel(final DialogInterface dialog) {
    player.showingTrackInfo = false;
  }

  final Audio95500 player;
}
