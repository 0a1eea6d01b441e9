/*
 * Clears showingTrackInfo on any button press in the dialog, whichever button was pressed.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class DismissOnClickListener
  implements DialogInterface.OnClickListener
{
  final Audio94042 audio;

  DismissOnClickListener(Audio94042 audio)
  {
    this.audio = audio;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    this.audio.showingTrackInfo = false;
  }
}
