/*
 * Each run copies the service's current position into the SeekBar and the elapsed time label. It
 * then reposts owner.seekUpdater one second later, but only while the service is playing, so
 * pausing or stopping ends the repeat.
 */
package com.CyleRia.OumKalthoum;

/** Updates the SeekBar position and elapsed time label, repeating every second while playing. */
final class ProgressTicker implements Runnable {
    final Audio95498 owner;

    ProgressTicker(Audio95498 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Without a service, there is no update and no repost, so the chain stops.
        if (owner.audioService == null) {
            return;
        }
        if (owner.seekBar != null) {
            int currentPosition = owner.audioService.getCurrentPosition();
            // A position of -1 shows "0:00", while the bar is still given -1.
            if (currentPosition != -1) {
                owner.seekBar.setProgress(currentPosition);
                owner.setCurrentTimeText(TimeFormatter.format(currentPosition));
            } else {
                owner.seekBar.setProgress(currentPosition);
                owner.setCurrentTimeText("0:00");
            }
            if (owner.audioService.isPlaying()) {
                owner.seekBar.postDelayed(owner.seekUpdater, 1000L);
            }
        }
    }
}
