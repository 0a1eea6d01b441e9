/*
 * Cancel listener that acts only while player.currentTask is set: it cancels that task, clears the
 * pending item and task through the static helpers, and removes dialog 3.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class Audio94047CancelTaskListener
    implements android.content.DialogInterface.OnCancelListener
{

    Audio94047CancelTaskListener(Audio94047 audio)
    {
        player = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if (player.currentTask != null)
        {
            // Passing true allows the task's thread to be interrupted if it is already running.
            player.currentTask.cancel(true);
            Audio94047.clearPendingItem(player);
            Audio94047.clearCurrentTask(player);
            // removeDialog discards the managed dialog, so a later showDialog(3) builds a new one.
            player.removeDialog(3);
        }
    }

    final Audio94047 player;
}
