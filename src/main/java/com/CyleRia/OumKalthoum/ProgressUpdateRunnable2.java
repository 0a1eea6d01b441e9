/*
 * Copies the service's position into the seek bar and the time text, showing "0:00" when the
 * position is -1. While the service is playing, it reposts activity.seekUpdateRunnable after 1000
 * ms.
 */
package com.CyleRia.OumKalthoum;

final class ProgressUpdateRunnable2 implements Runnable {
    final Audio95481 activity;
    ProgressUpdateRunnable2(Audio95481 activity) { this.activity = activity; }
    @Override public void run() {
        if (activity.audioService == null) return;
        if (activity.seekBar != null) {
            int pos = activity.audioService.getCurrentPosition();
            if (pos != -1) {
                activity.seekBar.setProgress(pos);
                activity.setCurrentTime(TimeFormatter.format(pos));
            } else {
                activity.seekBar.setProgress(pos);
                activity.setCurrentTime("0:00");
            }
            // Once playback stops, the loop ends until something posts it again.
            if (activity.audioService.isPlaying()) activity.seekBar.postDelayed(activity.seekUpdateRunnable, 1000);
        }
    }
}
