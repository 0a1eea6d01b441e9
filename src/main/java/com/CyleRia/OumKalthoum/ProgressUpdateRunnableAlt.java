package com.CyleRia.OumKalthoum;

final class ProgressUpdateRunnableAlt implements Runnable {
    final Audio94060 activity;

    ProgressUpdateRunnableAlt(Audio94060 activity) {
        this.activity = activity;
    }

    // Shows the play position and reposts itself every second while playing.
    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int pos = activity.audioService.getCurrentPosition();
                // Minus one marks no known position; the label then shows zero.
                if (pos != -1) {
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime(Audio94060.formatTime(pos));
                } else {
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime("0:00");
                }

                // Only reposts while playing; after a pause or stop, something else must post it
                // again.
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000);
                }
            } else {
                // Without a seek bar the whole UI is synced instead.
                activity.syncUi();
            }
        }
    }
}
