/*
 * One tick of the progress loop. It copies the service's current position into m_progressBar and
 * the time label, then reposts m_progressUpdater one second later while the service is playing.
 */
package com.CyleRia.OumKalthoum;

final class ProgressUpdateRunnable6 implements Runnable {
    final Audio95494 activity;

    ProgressUpdateRunnable6(Audio95494 activity) {
        this.activity = activity;
    }

    public final void run() {
        if (this.activity.m_audioService == null) {
            return;
        }
        // Without a progress bar the loop stops.
        if (this.activity.m_progressBar == null) {
            return;
        }
        int i = this.activity.m_audioService.getCurrentPosition();
        // A position of -1 still goes to the bar, but the label shows 0:00 instead of a formatted
        // -1.
        if (i != -1) {
            this.activity.m_progressBar.setProgress(i);
            this.activity.setCurrentTime(TimeFormatter.format(i));
        } else {
            this.activity.m_progressBar.setProgress(i);
            this.activity.setCurrentTime("0:00");
        }
        if (this.activity.m_audioService.isPlaying()) {
            this.activity.m_progressBar.postDelayed(this.activity.m_progressUpdater, 1000L);
        }
    }
}
