/*
 * Clears the player's showingTrackInfo flag on a click of the dialog it is attached to, whichever
 * button was pressed.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class DialogClickListener4 implements DialogInterface.OnClickListener {
   final Audio94046 player;

   DialogClickListener4(Audio94046 player) {
      this.player = player;
   }

   public final void onClick(DialogInterface dialog, int which) {
      this.player.showingTrackInfo = false;
   }
}
