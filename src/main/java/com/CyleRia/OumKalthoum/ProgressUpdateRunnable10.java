/*
 * Copies the service's current position into the seek bar and time label. While playing, it posts
 * progressUpdater on the seek bar again after 1000 ms, so the updates tick once a second and stop
 * once playback stops.
 */
package com.CyleRia.OumKalthoum;

/**
 * Runnable that updates the seekbar progress.
 */
final class ProgressUpdateRunnable10 implements Runnable {
    final Audio94052 audio;

    ProgressUpdateRunnable10(Audio94052 service) {
        audio = service;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int position = audio.audioService.getCurrentPosition();
                // A position of -1 shows "0:00" instead of a formatted time.
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime("0:00");
                }
                boolean playing = audio.audioService.isPlaying();
                if (playing) {
                    // Reposts the progressUpdater field, not this object, so the once-a-second
                    // loop continues only while that field holds this runnable.
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
                }
            }
        }
    }
}
