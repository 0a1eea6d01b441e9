/*
 * Clears the player's showingTrackInfo flag whenever the dialog it is attached to is cancelled.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class DialogCancelListener5 implements DialogInterface.OnCancelListener {
   final Audio94046 player;

   DialogCancelListener5(Audio94046 player) {
      this.player = player;
   }

   public final void onCancel(DialogInterface dialog) {
      this.player.showingTrackInfo = false;
   }
}
