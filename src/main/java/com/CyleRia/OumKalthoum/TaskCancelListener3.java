/*
 * Cancelling the dialog cancels a running info task with interruption allowed, then clears the
 * task, the pending item and dialog 3; with no task running, it does nothing.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class TaskCancelListener3 implements DialogInterface.OnCancelListener {
  TaskCancelListener3(final Audio95500 player) {
    this.player = player;
  }

  @Override
  public final void onCancel(final DialogInterface dialog) {
    if (player.infoTask != null) {
      player.infoTask.cancel(true);

      player.infoTask = null;
      player.pendingItem = null;
      player.removeDialog(3);
    }
  }

  final Audio95500 player;
}
