package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener5
  implements DialogInterface.OnCancelListener
{
  final Audio94042 audio;

  CancelTaskOnCancelListener5(Audio94042 audio)
  {
    this.audio = audio;
  }

  /**
   * Cancels a pending track info load, interrupting it, and removes the loading dialog; nothing
   * happens when no task exists.
   */
  public final void onCancel(DialogInterface dialog)
  {
    if (this.audio.trackInfoTask != null)
    {
      this.audio.trackInfoTask.cancel(true);
      Audio94042.resetTrackInfoState(this.audio);
      Audio94042.clearTrackInfo(this.audio);
      this.audio.removeDialog(3);
    }
  }
}
