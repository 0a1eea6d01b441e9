/*
 * Button listener that clears showingTrackInfo on its Audio94047 for any dialog button, since the
 * button index is ignored.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class Audio94047ClickListener
    implements android.content.DialogInterface.OnClickListener
{

    Audio94047ClickListener(Audio94047 audio)
    {
        player = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i)
    {
        player.showingTrackInfo = false;
    }

    final Audio94047 player;
}
