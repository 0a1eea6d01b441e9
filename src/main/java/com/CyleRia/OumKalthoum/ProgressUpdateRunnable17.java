/*
 * One step of a self-rescheduling loop that keeps Audio95479's seek bar and time label in step
 * with the bound service's playback position.
 */
package com.CyleRia.OumKalthoum;

/**
 * Moves Audio95479's seek bar and time label to the service's position, once a second while
 * playing.
 */
final class ProgressUpdateRunnable17 implements Runnable {
    final Audio95479 owner;

    ProgressUpdateRunnable17(Audio95479 a) { owner = a; }

    @Override
    public final void run() {
        // Without a service or seek bar it stops and does not repost, ending the update loop.
        if (owner.audioService == null || owner.seekBar == null) return;
        int pos = owner.audioService.getCurrentPosition();
        // A position of -1 resets the bar to 0 and writes 0:00 directly instead of formatting it.
        if (pos != -1) {
            owner.seekBar.setProgress(pos);
            owner.setCurrentTime(TimeFormatter.format(pos));
        } else {
            owner.seekBar.setProgress(0);
            owner.setCurrentTime("0:00");
        }
        if (owner.audioService.isPlaying()) {
            // The next tick is owner.progressUpdater, so replacing or clearing that field changes
            // what runs a second later.
            owner.seekBar.postDelayed(owner.progressUpdater, 1000L);
        }
    }
}
