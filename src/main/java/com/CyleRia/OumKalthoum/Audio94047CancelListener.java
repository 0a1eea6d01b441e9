/*
 * Cancel listener that clears showingTrackInfo on its Audio94047 whenever the dialog it is
 * attached to is cancelled, for example by the back key.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class Audio94047CancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    Audio94047CancelListener(Audio94047 audio)
    {
        player = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        player.showingTrackInfo = false;
    }

    final Audio94047 player;
}
