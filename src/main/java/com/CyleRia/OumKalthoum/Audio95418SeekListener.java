/*
 * Applies the user's seek bar drags. Changes made by code, or made while there is no audio
 * service, are ignored.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

final class Audio95418SeekListener
  implements SeekBar.OnSeekBarChangeListener
{
  Audio95418SeekListener(Audio95418 audio)
  {
    this.audio = audio;
  }

  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    if ((fromUser) && (this.audio.audioService != null))
    {
      // The service seeks only while the activity is playing its playlist, but the time text
      // follows the drag in both cases; for example, progress 65000 shows whatever TimeFormatter
      // gives for it.
      if (this.audio.isPlayingPlaylist())
        this.audio.audioService.seekTo(progress);

      this.audio.setCurrentTimeText(TimeFormatter.format(progress));
    }
  }

  public final void onStartTrackingTouch(SeekBar seekBar)
  {
  }

  public final void onStopTrackingTouch(SeekBar seekBar)
  {
  }

  final Audio95418 audio;
}
