/*
 * Only changes made by the user act here, and only while audioService is set. The service seeks
 * only when this screen's playlist is the one playing, but the time label follows the thumb either
 * way.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

final class ProgressSeekListener7
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio94042 audio;

  ProgressSeekListener7(Audio94042 audio)
  {
    this.audio = audio;
  }

  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    if ((fromUser) && (this.audio.audioService != null))
    {
      if (this.audio.isCurrentPlaylistPlaying())
        this.audio.audioService.seekTo(progress);
      this.audio.setTimeCurrent(Audio94042.formatTime(progress));
    }
  }

  public final void onStartTrackingTouch(SeekBar seekBar)
  {
  }

  public final void onStopTrackingTouch(SeekBar seekBar)
  {
  }
}
