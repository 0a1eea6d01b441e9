/*
 * Periodic tick that copies the audio service's current position into the seek bar and the time
 * text, then reposts itself after 1000 ms while playback continues.
 */
package com.CyleRia.OumKalthoum;

final class Audio94036ProgressUpdater implements Runnable {
    final Audio94036 audio;

    Audio94036ProgressUpdater(Audio94036 instance) {
        audio = instance;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int progressTime = audio.audioService.getCurrentPosition();
                // A position of -1 is still written to the seek bar as is, but the text shows 0:00
                // instead of a formatted time.
                if (progressTime != -1) {
                    audio.seekBar.setProgress(progressTime);
                    audio.setCurrentTimeText(Audio94036.formatTime(progressTime));
                }
                else {
                    audio.seekBar.setProgress(progressTime);
                    audio.setCurrentTimeText("0:00");
                }

                // When not playing nothing is reposted, so the ticks stop until progressUpdater is
                // posted again.
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
                }
            }
        }
    }
}
