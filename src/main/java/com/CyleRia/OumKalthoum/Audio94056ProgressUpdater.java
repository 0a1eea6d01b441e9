/*
 * Keeps the activity's seek bar and current-time label in step with the audio service's playback
 * position. While playback runs, it re-posts the activity's seekUpdater one second later, so
 * updates continue.
 */
package com.CyleRia.OumKalthoum;

final class Audio94056ProgressUpdater implements Runnable
{
    final Audio94056 audio;

    Audio94056ProgressUpdater(Audio94056 audio)
    {
        super();
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        // Without a bound service or a seek bar, nothing is updated or re-posted, and the update
        // chain stops.
        if (audio.audioService != null)
        {
            if (audio.seekBar != null)
            {
                int position = audio.audioService.getCurrentPosition();

                // A position of -1 still goes to the seek bar, but the label shows 0:00 instead of
                // a formatted time.
                if (position != -1)
                {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime(TimeFormatter.format(position));
                }
                else
                {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime("0:00");
                }

                // keep updating once a second while playing
                if (audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.seekUpdater, 1000L);
            }
        }
    }
}
