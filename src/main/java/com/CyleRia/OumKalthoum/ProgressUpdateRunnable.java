/*
 * Copies the player's position into the seek bar and the time label. While playback continues it
 * posts owner.progressUpdater again one second later, so the display keeps pace.
 */
package com.CyleRia.OumKalthoum;

final class ProgressUpdateRunnable implements Runnable {
    final Audio95478 owner;

    ProgressUpdateRunnable(Audio95478 a) { owner = a; }

    @Override
    public final void run() {
        if (owner.audioService == null) return;
        if (owner.seekBar == null) {
            return;
        }
        int pos = owner.audioService.getCurrentPosition();
        // A position of -1 is still placed on the bar, but the label shows 0:00 instead of a
        // formatted negative value.
        if (pos != -1) {
            owner.seekBar.setProgress(pos);
            owner.setCurrentTime(TimeFormatter.format(pos));
        } else {
            owner.seekBar.setProgress(pos);
            owner.setCurrentTime("0:00");
        }
        // Keep updating once a second while playing
        if (owner.audioService.isPlaying()) {
            // Once the player stops, no new post is made and the updates end until something posts
            // the updater again.
            owner.seekBar.postDelayed(owner.progressUpdater,
                    1000L);
        }
    }
}
