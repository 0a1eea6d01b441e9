/*
 * Cancel listener that, while infoTask is set, cancels that task, forgets it and the pending
 * track, and removes dialog 3. With no task it does nothing.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class Audio94048CancelTaskListener
    implements android.content.DialogInterface.OnCancelListener
{

    Audio94048CancelTaskListener(Audio94048 audio)
    {
        player = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if (player.infoTask != null)
        {
            // true lets the running task's thread be interrupted rather than only flagged.
            player.infoTask.cancel(true);
            player.infoTask = null;
            player.pendingTrackItem = null;
            player.removeDialog(3);
        }
    }

    final Audio94048 player;
}
