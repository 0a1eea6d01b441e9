/*
 * Updates the seek bar and current-time text of Audio95412 from the service's position, and keeps
 * these updates going once a second while the service is playing.
 */
package com.CyleRia.OumKalthoum;

final class ProgressUpdateRunnable12 implements Runnable {

    final Audio95412 audio;

    ProgressUpdateRunnable12(Audio95412 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if(this.audio.audioService != null) {
            if(this.audio.seekBar != null) {
                int position = this.audio.audioService.getCurrentPosition();
                // A position of -1 is still written to the seek bar, but the time text shows 0:00
                // instead of a formatted -1.
                if(position != -1) {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTimeText("0:00");
                }

                // It reposts audio.progressUpdater, not this instance, 1000 ms later; when
                // playback stops, or the service or seek bar is null, the chain ends until
                // something posts it again.
                if(this.audio.audioService.isPlaying()) {
                    this.audio.seekBar.postDelayed(this.audio.progressUpdater,1000L);
                }
            }

        }
    }
}
