/*
 * Polls the bound service's playback position into Audio94039's seek bar and time text, and keeps
 * polling by posting itself back onto the seek bar.
 */
package com.CyleRia.OumKalthoum;

/**
 * Updates Audio94039's seek bar and time once a second while the player is playing.
 */
final class Audio94039ProgressUpdater implements Runnable {
    final Audio94039 audio;

    Audio94039ProgressUpdater(Audio94039 instance) {
        audio = instance;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int position = audio.audioService.getCurrentPosition();
                // A position of -1 resets the bar to zero and the text to "0:00".
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime(Audio94039.formatTime(position));
                } else {
                    audio.seekBar.setProgress(0);
                    audio.setCurrentTime("0:00");
                }
                // Reposting stops as soon as the service is not playing, so the loop ends on
                // pause.
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
                }
            } else {
                audio.updateSeekBar();
            }
        }
    }
}
