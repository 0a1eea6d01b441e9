/*
 * Copies the player's current position into Audio94053's seek bar and time label. While playing,
 * it reposts progressRunnable every 1000 ms, so the display updates once a second until playback
 * stops.
 */
package com.CyleRia.OumKalthoum;

/**
 * Runnable that updates the seekbar progress.
 */
final class ProgressUpdateRunnableSecond implements Runnable {
    final Audio94053 audio;

    ProgressUpdateRunnableSecond(Audio94053 plugin) {
        audio = plugin;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int position = audio.audioService.getCurrentPosition();
                // A position of -1 is shown as "0:00" rather than passed to formatTime.
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setTimeCurrent(Audio94053.formatTime(position));
                } else {
                    audio.seekBar.setProgress(position);
                    audio.setTimeCurrent("0:00");
                }
                boolean playing = audio.audioService.isPlaying();
                if (playing) {
                    // Schedules the progressRunnable field rather than this object, so the loop
                    // continues only while that field refers to this runnable.
                    audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
                }
            } else {
                // With no seek bar, it refreshes the controls instead and does not reschedule,
                // which ends the update loop.
                audio.refreshControls();
            }
        }
    }
}
