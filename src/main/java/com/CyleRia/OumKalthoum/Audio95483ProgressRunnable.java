/*
 * Polls the bound audio service for its playback position and pushes it into Audio95483's seek bar
 * and time label, formatted through TimeFormatter. Each run schedules the runnable held in
 * audio.progressRunnable on the seek bar. The loop continues only while the service reports
 * playing, and it ends silently when either the service or the seek bar is null.
 */
package com.CyleRia.OumKalthoum;

/**
 * Moves the seek bar and time label to the player position, once a second while playing.
 */
final class Audio95483ProgressRunnable implements Runnable {
    final Audio95483 audio;
    Audio95483ProgressRunnable(Audio95483 audio) {
        this.audio = audio;
    }
    @Override
    public void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                // The position is read once per run, so the bar and the label always show the same
                // value.
                int position = audio.audioService.getCurrentPosition();
                // A position of -1 still goes to the seek bar, but the label reads "0:00".
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTimeText("0:00");
                }
                // Reposts itself every second only while playing, so polling stops once playback
                // stops.
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
                }
            }
        }
    }
}
