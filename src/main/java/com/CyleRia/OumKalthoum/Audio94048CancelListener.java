/*
 * Cancel listener that clears showingTrackInfo on its Audio94048 when the attached dialog is
 * cancelled, for example by the back key.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class Audio94048CancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    Audio94048CancelListener(Audio94048 audio)
    {
        player = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        player.showingTrackInfo = false;
    }

    final Audio94048 player;
}
