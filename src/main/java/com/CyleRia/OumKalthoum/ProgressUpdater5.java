/*
 * Copies the service's playback position into the seek bar and time label, then posts
 * progressRunnable again after 1000 ms. The repost happens only while the service is playing, so
 * updates queued from here stop once playback halts.
 */
package com.CyleRia.OumKalthoum;

final class ProgressUpdater5
  implements Runnable
{
  final Audio94042 audio;

  ProgressUpdater5(Audio94042 audio)
  {
    this.audio = audio;
  }

  public final void run()
  {
    if (this.audio.audioService != null)
    {
      if (this.audio.seekBar != null)
      {
        int position = this.audio.audioService.getCurrentPosition();
        // A position of -1 is still passed to the seek bar, but the label shows "0:00" instead of
        // a formatted time.
        if (position != -1)
        {
          this.audio.seekBar.setProgress(position);
          this.audio.setTimeCurrent(Audio94042.formatTime(position));
        }
        else
        {
          this.audio.seekBar.setProgress(position);
          this.audio.setTimeCurrent("0:00");
        }
        if (this.audio.audioService.isPlaying())
          this.audio.seekBar.postDelayed(this.audio.progressRunnable, 1000L);
      }
    }
  }
}
