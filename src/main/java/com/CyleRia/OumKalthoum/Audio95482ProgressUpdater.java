/*
 * Mirrors the audio service's position on the seek bar and current time label, showing -1 as 0 and
 * 0:00, and posts progressUpdater again on the seek bar only while the player is playing.
 */
package com.CyleRia.OumKalthoum;

/**
 * Updates Audio95482's seek bar and time once a second while the player is playing.
 */
final class Audio95482ProgressUpdater implements Runnable {
    final Audio95482 audio;

    Audio95482ProgressUpdater(Audio95482 instance) {
        audio = instance;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int position = audio.audioService.getCurrentPosition();
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    audio.seekBar.setProgress(0);
                    audio.setCurrentTimeText("0:00");
                }
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
                }
            } else {
                // Without a seek bar the controls are refreshed instead and nothing is reposted.
                audio.updatePlayerControls();
            }
        }
    }
}
