/*
 * Copies the service's current position to the seek bar and time label, then reposts the screen's
 * updater on the seek bar every 1000 ms while the service is playing, so the loop ends once
 * playback stops.
 */
package com.CyleRia.OumKalthoum;

final class ProgressUpdateRunnableA implements Runnable {
    final Audio95413 screen;
    ProgressUpdateRunnableA(Audio95413 screen) {
        this.screen = screen;
    }
    
    @Override
    public final void run() {
        if (screen.audioService != null) {
            if (screen.seekBar != null) {
                int position = screen.audioService.getCurrentPosition();
                // A position of -1 still goes to the bar as is, but the label shows 0:00 instead
                // of a formatted value.
                if (position != -1) {
                    screen.seekBar.setProgress(position);
                    screen.setCurrentTime(Audio95413.formatTime(position));
                } else {
                    screen.seekBar.setProgress(position);
                    screen.setCurrentTime("0:00");
                }
                if (screen.audioService.isPlaying()) {
                    // Reposts screen.progressUpdater rather than this instance, so the loop runs
                    // on whatever runnable that field holds.
                    screen.seekBar.postDelayed(screen.progressUpdater, 1000L);
                }
            }
        }
    }
}
