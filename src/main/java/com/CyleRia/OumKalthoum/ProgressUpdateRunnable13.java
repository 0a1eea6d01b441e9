/*
 * Refreshes the seek bar and the current-time label from the audio service's position. While
 * playback continues, it reposts audio.seekUpdater every 1000 ms.
 */
package com.CyleRia.OumKalthoum;

final class ProgressUpdateRunnable13 implements Runnable {
    final Audio95415 audio;

    ProgressUpdateRunnable13(Audio95415 this$0) {
        this.audio = this$0;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                int position = this.audio.audioService.getCurrentPosition();
                // A position of -1 still goes to setProgress, which ProgressBar clamps to its
                // minimum, and the label shows 0:00.
                if (position != -1) {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTime("0:00");
                }
                // Reposting happens only while playing, so the update loop stops once playback
                // pauses or stops and has to be posted again to resume.
                if (this.audio.audioService.isPlaying()) {
                    this.audio.seekBar.postDelayed(this.audio.seekUpdater, 1000L);
                    return;
                }
                return;
            }
        }
    }
}
