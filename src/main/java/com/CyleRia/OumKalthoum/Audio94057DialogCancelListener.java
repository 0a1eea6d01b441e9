/*
 * Clears the activity's showingTrackInfo flag when the dialog it listens to is cancelled, so track
 * info no longer counts as shown.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class Audio94057DialogCancelListener implements DialogInterface.OnCancelListener
{
    final Audio94057 audio;

    Audio94057DialogCancelListener(Audio94057 audio)
    {
        super();
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        audio.showingTrackInfo = false;
    }
}
