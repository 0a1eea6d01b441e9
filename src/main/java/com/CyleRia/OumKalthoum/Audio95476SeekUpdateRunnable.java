/*
 * Reads the playback position from the audio service and shows it in the seek bar and the current
 * time label. While the service reports playing, it reposts itself on the seek bar every 1000 ms,
 * so the loop ends on its own once playback stops.
 */
package com.CyleRia.OumKalthoum;

/**
 * Updates Audio95476's seek bar and time once a second while the player is playing.
 */
final class Audio95476SeekUpdateRunnable implements Runnable {
    final Audio95476 audio;

    Audio95476SeekUpdateRunnable(Audio95476 instance) {
        audio = instance;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int position = audio.audioService.getCurrentPosition();
                // A position of -1 means the service has no position, so the bar and the label are
                // reset to zero.
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setTimeCurrent(Audio95476.formatTime(position));
                } else {
                    audio.seekBar.setProgress(0);
                    audio.setTimeCurrent("0:00");
                }
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.seekUpdateRunnable, 1000L);
                }
            } else {
                // With no seek bar there is nothing to post on, so the activity's updateSeekBar is
                // called instead.
                audio.updateSeekBar();
            }
        }
    }
}
