/*
 * Runnable that shows the player's position on the Audio94060 seek bar and time label and reposts
 * the activity's progressUpdater one second later as long as the player is playing. When playback
 * is not running it does not repost, so updates stop until another post starts them.
 */
package com.CyleRia.OumKalthoum;

final class ProgressUpdateRunnableAlt implements Runnable {
    final Audio94060 activity;

    ProgressUpdateRunnableAlt(Audio94060 activity) {
        this.activity = activity;
    }

    // Shows the play position and reposts itself every second while playing.
    @Override
    public final void run() {
        if (activity.mAudioService != null) {
            if (activity.mSeekBar != null) {
                int pos = activity.mAudioService.getCurrentPosition();
                // -1 goes to setProgress unchanged, while the label falls back to 0:00 rather than
                // formatting it.
                if (pos != -1) {
                    activity.mSeekBar.setProgress(pos);
                    activity.setCurrentTime(Audio94060.formatTime(pos));
                } else {
                    activity.mSeekBar.setProgress(pos);
                    activity.setCurrentTime("0:00");
                }
                if (activity.mAudioService.isPlaying()) {
                    activity.mSeekBar.postDelayed(activity.progressUpdater, 1000);
                }
            }
        }
    }
}
