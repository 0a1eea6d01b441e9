/*
 * Seek bar listener for Audio94060 that responds only to user changes with a player bound; the
 * touch tracking callbacks are empty.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

final class SeekChangeListenerAlt implements SeekBar.OnSeekBarChangeListener {
    final Audio94060 activity;

    SeekChangeListenerAlt(Audio94060 activity) {
        this.activity = activity;
    }

    // Only user drags seek; the player is moved only when it plays this playlist.
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.mAudioService != null) {
            if (activity.isPlayingCurrentPlaylist()) {
                activity.mAudioService.seekTo(progress);
            }
            // The time label updates even when the player is not on this playlist, because it sits
            // outside the playlist check.
            activity.setCurrentTime(Audio94060.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}
}
