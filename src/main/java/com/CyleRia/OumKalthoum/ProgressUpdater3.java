/*
 * Periodic tick for Audio94035 that copies the audio service's current position into the seek bar
 * and the time text via TimeFormatter, reposting seekUpdater after 1000 ms while playing.
 */
package com.CyleRia.OumKalthoum;

final class ProgressUpdater3 implements Runnable {
    final Audio94035 audio;

    ProgressUpdater3(Audio94035 instance) {
        audio = instance;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int progressTime = audio.audioService.getCurrentPosition();
                // A position of -1 still goes to the seek bar, but the text shows 0:00.
                if (progressTime != -1) {
                    audio.seekBar.setProgress(progressTime);
                    audio.setCurrentTime(TimeFormatter.format(progressTime));
                }
                else {
                    audio.seekBar.setProgress(progressTime);
                    audio.setCurrentTime("0:00");
                }

                // When playback is not running nothing is reposted, so the ticks stop until
                // seekUpdater is posted again.
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.seekUpdater, 1000L);
                }
            }
        }
    }
}
