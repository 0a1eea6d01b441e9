/*
 * On dialog cancel, a running track-info task is cancelled with true and its task, item and dialog
 * 3 are cleared; with no task, nothing happens.
 */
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

  public final void onCancel(DialogInterface dialog)
  {
    if (this.audio.trackInfoTask != null)
    {
      this.audio.trackInfoTask.cancel(true);
      this.audio.trackInfoTask = null;
      this.audio.gettingTrackInfoItem = null;
      this.audio.removeDialog(3);
    }
  }
}
