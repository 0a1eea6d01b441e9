/*
 * Button listener that clears showingTrackInfo on its Audio94048 for every dialog button, whatever
 * index is passed.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class Audio94048ClickListener
    implements android.content.DialogInterface.OnClickListener
{

    Audio94048ClickListener(Audio94048 audio)
    {
        player = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i)
    {
        player.showingTrackInfo = false;
    }

    final Audio94048 player;
}
