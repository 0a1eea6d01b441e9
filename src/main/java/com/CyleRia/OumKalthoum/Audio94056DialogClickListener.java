/*
 * Clears the activity's showingTrackInfo flag when any button of its dialog is pressed; which is
 * ignored, so every button acts alike.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class Audio94056DialogClickListener implements DialogInterface.OnClickListener
{
    final Audio94056 audio;

    Audio94056DialogClickListener(Audio94056 audio)
    {
        super();
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        audio.showingTrackInfo = false;
    }
}
