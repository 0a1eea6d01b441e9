/*
 * Clears the activity's showingTrackInfo flag when any button of its dialog is pressed; which is
 * ignored, so every button acts alike.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class Audio94057DialogClickListener implements DialogInterface.OnClickListener
{
    final Audio94057 audio;

    Audio94057DialogClickListener(Audio94057 audio)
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
