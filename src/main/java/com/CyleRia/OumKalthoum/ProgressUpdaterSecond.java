package com.CyleRia.OumKalthoum;

/** Updates the seek bar and elapsed time, repeating every second while playing. */
final class ProgressUpdaterSecond implements Runnable {
    private final Audio95424 player;

    ProgressUpdaterSecond(Audio95424 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        // Without a bound service nothing runs and no further tick is posted.
        if (player.audioService != null) {
            if (player.seekBar != null) {
                int position = player.audioService.getCurrentPosition();
                // A position of -1 means the service has none; the bar still gets -1 but the time
                // shows 0:00.
                if (position != -1) {
                    player.seekBar.setProgress(position);
                    player.setTimeCurrent(Audio95424.formatTime(position));
                } else {
                    player.seekBar.setProgress(position);
                    player.setTimeCurrent("0:00");
                }

                if (player.audioService.isPlaying()) {
                    // Reposts only while playing, so a pause or stop ends the loop until it is
                    // posted again.
                    player.seekBar.postDelayed(player.progressUpdater, 1000);
                }
            } else {
                // Without a seek bar no tick is reposted.

            }
        }
    }
}
