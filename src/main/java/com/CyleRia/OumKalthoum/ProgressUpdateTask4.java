/*
 * Copies the audio service's position to the seek bar and the current-time label. It reposts
 * seekBarUpdater after 1000 ms only while the service is playing, so the updates stop once
 * playback stops.
 */
package com.CyleRia.OumKalthoum;

/**
 * Wrapper class for progress update Runnable
 */
final class ProgressUpdateTask4 implements Runnable {
    final Audio95502 audio;

    ProgressUpdateTask4(Audio95502 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService == null) {
            return;
        }
        if (audio.seekBar != null) {
            int index = audio.audioService.getCurrentPosition();
            // A position of -1 is still written to the bar, but the label shows 0:00 instead of a
            // formatted time.
            if (index != -1) {
                audio.seekBar.setProgress(index);
                String format = TimeFormatter.format(index);
                audio.setTimeCurrent(format);
            } else {
                audio.seekBar.setProgress(index);
                audio.setTimeCurrent("0:00");
            }
            if (audio.audioService.isPlaying()) {
                audio.seekBar.postDelayed(audio.seekBarUpdater, 1000);
            }
        }
    }
}
