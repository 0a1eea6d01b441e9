/*
 * Each run copies the service's position into the seek bar and the time label. It posts the
 * activity's progressRunnable again after 1000 ms only while the service is playing, so the ticks
 * stop once playback stops. With no service a run does nothing, and with no seek bar it hands off
 * to updateSeekBar.
 */
package com.CyleRia.OumKalthoum;

/**
 * Updates Audio95477's seek bar and time once a second while the player is playing.
 */
final class Audio95477ProgressRunnable implements Runnable {
    final Audio95477 audio;

    Audio95477ProgressRunnable(Audio95477 instance) {
        audio = instance;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int position = audio.audioService.getCurrentPosition();
                // -1 means the service has no position, and the display falls back to 0:00.
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime(Audio95477.formatTime(position));
                } else {
                    audio.seekBar.setProgress(0);
                    audio.setCurrentTime("0:00");
                }
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
                }
            } else {
                audio.updateSeekBar();
            }
        }
    }
}
