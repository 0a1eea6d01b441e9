/*
 * Clears showingTrackInfo when the dialog is cancelled, so the screen no longer treats track info
 * as showing.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class DismissOnCancelListener
  implements DialogInterface.OnCancelListener
{
  final Audio94042 audio;

  DismissOnCancelListener(Audio94042 audio)
  {
    this.audio = audio;
  }

  public final void onCancel(DialogInterface dialog)
  {
    this.audio.showingTrackInfo = false;
  }
}
