/*
 * When the dialog is cancelled, calls cancel(true) on the player's current task, clears both
 * currentTask and pendingItem, and removes dialog 3. With no current task it leaves everything
 * untouched, dialog 3 included.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class CancelTaskListener4 implements DialogInterface.OnCancelListener {
   final Audio94046 player;

   CancelTaskListener4(Audio94046 player) {
      this.player = player;
   }

   public final void onCancel(DialogInterface dialog) {
      if(this.player.currentTask != null) {
         this.player.currentTask.cancel(true);
         this.player.currentTask = null;
         this.player.pendingItem = null;
         this.player.removeDialog(3);
      }

   }
}
