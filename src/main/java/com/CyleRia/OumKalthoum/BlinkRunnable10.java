/*
 * Each run shows the current-time view when trackInfoRequested is true and hides it when false,
 * then flips the flag, so repeated runs make the time blink; a null view does nothing.
 */
package com.CyleRia.OumKalthoum;

final class BlinkRunnable10
  implements Runnable
{
  final Audio94042 audio;

  BlinkRunnable10(Audio94042 audio)
  {
    this.audio = audio;
  }

  public final void run()
  {
    if (this.audio.timeCurrent != null)
    {
      if (this.audio.trackInfoRequested)
        this.audio.timeCurrent.setVisibility(0);
      else
        this.audio.timeCurrent.setVisibility(4);
      this.audio.trackInfoRequested = !this.audio.trackInfoRequested;
    }
  }
}
