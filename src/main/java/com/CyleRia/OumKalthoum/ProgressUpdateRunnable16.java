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
            ProgressBar bar = activity.progressBar;

            if (bar != null)
                {
                int position = activity.audioService.getPosition();

                // A position of -1 means no position is known. The bar still gets -1, but the text
                // shows 0:00.
                if (position != -1)
                    {
                    bar.setProgress(position);
                    activity.setPositionText(Audio95474.formatDuration(position));
                    }
                else
                    {
                    bar.setProgress(position);
                    activity.setPositionText("0:00");
                    }

                // keep updating once a second while playing
                if (activity.audioService.isPlaying())
                    bar.postDelayed(activity.progressUpdater, 1000L);
                }
            else
                {
                Audio95474.getLogTag();
                }
            }
    }

    private final Audio95474 activity;
}
