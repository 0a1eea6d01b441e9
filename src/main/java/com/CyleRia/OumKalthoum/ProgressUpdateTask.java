/*
 * Updates the Audio95485 seek bar and elapsed-time text from the player position. While playback
 * continues, it re-posts audio.progressUpdater every 1000 ms.
 */
package com.CyleRia.OumKalthoum;

final class ProgressUpdateTask implements Runnable {
    final Audio95485 audio;

    ProgressUpdateTask(Audio95485 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // Returning here, whether the service or the seek bar is missing, posts nothing, which
        // ends the update loop.
        if (audio.audioService == null) return;
        if (audio.seekBar == null) {
            return;
        }
        int current = audio.audioService.getCurrentPosition();
        // -1 means no position is available
        if (current != -1) {
            audio.seekBar.setProgress(current);
            String display = Audio95485.formatTime(current);
            audio.setCurrentTime(display);
        } else {
            audio.seekBar.setProgress(current);
            audio.setCurrentTime("0:00");
        }
        /* Loop if playing */
        boolean playing = audio.audioService.isPlaying();
        // Once isPlaying is false, nothing here posts it again, so the loop stops until it is
        // posted anew.
        if (playing) {
            audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
        }
    }
}
