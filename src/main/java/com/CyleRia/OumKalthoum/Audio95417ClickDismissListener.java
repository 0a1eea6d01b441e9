/*
 * On a click of any dialog button, whichever one was pressed, clears the activity's
 * showingTrackInfo flag.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class Audio95417ClickDismissListener
  implements DialogInterface.OnClickListener
{
  Audio95417ClickDismissListener(Audio95417 audio)
  {
    this.audio = audio;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    this.audio.showingTrackInfo = false;
  }

  final Audio95417 audio;
}
