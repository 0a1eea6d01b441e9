/*
 * Refreshes the seek bar and time label from the audio service's position. It reposts itself every
 * second while playing, so one posted run keeps the display live until playback stops.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ProgressBar;

final class ProgressUpdateRunnable16 implements Runnable {
    ProgressUpdateRunnable16(Audio95474 activity) {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        if (activity.audioService != null)
            {
            ProgressBar bar = activity.seekBar;

            if (bar != null)
                {
                int position = activity.audioService.getCurrentPosition();

                // A position of -1 is still written to the bar, but the label shows 0:00 instead
                // of a formatted time.
                if (position != -1)
                    {
                    bar.setProgress(position);
                    activity.setCurrentTime(Audio95474.formatTime(position));
                    }
                else
                    {
                    bar.setProgress(position);
                    activity.setCurrentTime("0:00");
                    }

                // keep updating once a second while playing
                if (activity.audioService.isPlaying())
                    bar.postDelayed(activity.progressRunnable, 1000L);
                }
            }
    }

    private final Audio95474 activity;
}
