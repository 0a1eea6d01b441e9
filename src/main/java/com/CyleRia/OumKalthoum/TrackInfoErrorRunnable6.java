/*
 * Closes dialog 3 and shows a long toast, since length 1 is Toast.LENGTH_LONG, saying the track
 * info could not be retrieved.
 */
package com.CyleRia.OumKalthoum;

import android.widget.Toast;

final class TrackInfoErrorRunnable6
  implements Runnable
{
  final Audio94042 audio;

  TrackInfoErrorRunnable6(Audio94042 audio)
  {
    this.audio = audio;
  }

  public final void run()
  {
    this.audio.removeDialog(3);
    Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1).show();
  }
}
