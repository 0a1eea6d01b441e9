/*
 * Each run copies the service's playback position into the seek bar and elapsed-time label. While
 * playback continues, it reposts player.mPlaybackProgressRunnable one second later, so the loop
 * stops by itself once playback stops.
 */
package com.CyleRia.OumKalthoum;

/** Updates the seek bar and elapsed time, repeating every second while playing. */
final class ProgressUpdater9 implements Runnable {
    private final Audio95423 player;

    ProgressUpdater9(Audio95423 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (player.mAudioService != null) {
            if (player.mSeekBar != null) {
                int position = player.mAudioService.getCurrentPosition();
                // A position of -1 means none is known. The bar still receives -1, and the label
                // shows 0:00.
                if (position != -1) {
                    player.mSeekBar.setProgress(position);
                    player.setCurrentTime(Audio95423.formatTime(position));
                } else {
                    // Position unavailable
                    player.mSeekBar.setProgress(position);
                    player.setCurrentTime("0:00");
                }
                // Continue updating only if still playing
                if (player.mAudioService.isPlaying()) {
                    // Posting through the seek bar relies on the non-null check above. With no
                    // bar, no further tick is scheduled.
                    player.mSeekBar.postDelayed(player.mPlaybackProgressRunnable, 1000);
                }
            }
        }
    }
}
