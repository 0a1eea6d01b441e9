/*
 * Clears the activity's showingTrackInfo flag when the dialog it listens to is cancelled, so track
 * info no longer counts as shown.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class Audio94056DialogCancelListener implements DialogInterface.OnCancelListener
{
    final Audio94056 audio;

    Audio94056DialogCancelListener(Audio94056 audio)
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
