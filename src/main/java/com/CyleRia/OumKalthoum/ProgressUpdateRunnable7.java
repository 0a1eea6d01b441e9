/*
 * Copies the audio service's current position into the seek bar and the time label. While the
 * service is playing, it posts seekBarUpdater again after 1000 ms.
 */
package com.CyleRia.OumKalthoum;

final class ProgressUpdateRunnable7 implements Runnable {

    final Audio95496 audio;

    ProgressUpdateRunnable7(Audio95496 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                int progress = this.audio.audioService.getCurrentPosition();
                // A position of -1 is still written to the bar unchanged, but the label shows 0:00
                // instead of a formatted time.
                if (progress != -1) {
                    this.audio.seekBar.setProgress(progress);
                    this.audio.setCurrentTime(Audio95496.formatTime(progress));
                } else {
                    this.audio.seekBar.setProgress(progress);
                    this.audio.setCurrentTime("0:00");
                }
                // Once the service is not playing, nothing is posted and the updates stop until
                // something posts them again. A null service or seek bar also ends them.
                if (this.audio.audioService.isPlaying()) {
                    this.audio.seekBar.postDelayed(this.audio.seekBarUpdater, 1000);
                    return;
                }
                return;
            }
        }
    }
}
