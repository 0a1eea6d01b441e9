/*
 * Updates the Audio95486 seek bar and elapsed-time text from the player position. It re-posts
 * audio.progressUpdater every 1000 ms while playing.
 */
package com.CyleRia.OumKalthoum;

final class ProgressUpdateTask2 implements Runnable {
    final Audio95486 audio;

    ProgressUpdateTask2(Audio95486 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // A missing service or seek bar returns before any repost, which ends the update loop.
        if (audio.audioService == null) return;
        if (audio.seekBar == null) {
            return;
        }
        int current = audio.audioService.getCurrentPosition();
        // -1 means no position is available
        if (current != -1) {
            audio.seekBar.setProgress(current);
            String display = Audio95486.formatTime(current);
            audio.setCurrentTime(display);
        } else {
            audio.seekBar.setProgress(current);
            audio.setCurrentTime("0:00");
        }
        /* Loop if playing */
        boolean playing = audio.audioService.isPlaying();
        // When isPlaying is false, no repost happens, so updates stop until the task is posted
        // again.
        if (playing) {
            audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
        }
    }
}
