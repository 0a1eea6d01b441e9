/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained, using the
 * player as the context.
 */
package com.CyleRia.OumKalthoum;

import android.widget.Toast;

final class UnknownInfoToast implements Runnable {
  UnknownInfoToast(final Audio95500 player) {
    this.player = player;
  }

  @Override
  public final void run() {
    player.removeDialog(3);

    Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }

  final Audio95500 player;
}
