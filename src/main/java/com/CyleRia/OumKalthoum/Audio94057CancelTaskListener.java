/*
 * When its dialog is cancelled, stops any pending track-info task with interruption, clears
 * infoTask and trackPendingInfo, and removes dialog 3.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class Audio94057CancelTaskListener implements DialogInterface.OnCancelListener
{
    final Audio94057 audio;

    Audio94057CancelTaskListener(Audio94057 audio)
    {
        super();
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // With no task pending, cancelling does nothing and dialog 3 stays.
        if (audio.infoTask != null)
        {
            audio.infoTask.cancel(true);
            audio.infoTask = null;
            audio.trackPendingInfo = null;
            audio.removeDialog(3);
        }
    }
}
