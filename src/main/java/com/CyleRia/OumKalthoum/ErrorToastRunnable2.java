/*
 * Removes dialog 3 from the Audio94046 player and shows a long toast (duration 1,
 * Toast.LENGTH_LONG) with the unable_to_get_track_info text.
 */
package com.CyleRia.OumKalthoum;

import android.widget.Toast;

final class ErrorToastRunnable2 implements Runnable {
   final Audio94046 player;

   ErrorToastRunnable2(Audio94046 player) {
      this.player = player;
   }

   public final void run() {
      this.player.removeDialog(3);
      Toast.makeText(this.player, R.string.unable_to_get_track_info, 1).show();
   }
}
