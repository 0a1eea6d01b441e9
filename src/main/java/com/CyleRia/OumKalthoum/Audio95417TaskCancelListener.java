/*
 * When its dialog is cancelled, cancels a running trackInfoTask with interruption, clears it and
 * the pending item, and removes dialog 3; if no task is set, it does nothing.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class Audio95417TaskCancelListener
  implements DialogInterface.OnCancelListener
{
  Audio95417TaskCancelListener(Audio95417 audio)
  {
    this.audio = audio;
  }

  public final void onCancel(DialogInterface dialog)
  {
    if (this.audio.trackInfoTask != null)
    {
      this.audio.trackInfoTask.cancel(true);
      this.audio.trackInfoTask = null;
      this.audio.gettingTrackItem = null;
      this.audio.removeDialog(3);
    }
  }

  final Audio95417 audio;
}
