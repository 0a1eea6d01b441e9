/*
 * Connects the seek bar to the activity's audio service. Changes made by code are ignored. For a
 * user drag with a bound service the time label always updates, but the player seeks only when it
 * holds this activity's playlist.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

/**
 * Seeks only on user drags, and only when the player plays this playlist; the time label follows
 * the drag.
 */
final class Audio95480SeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio95480 activity;

    Audio95480SeekListener(Audio95480 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingCurrentPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            // The label follows the drag even when no seek is sent, so dragging while another
            // playlist plays still shows the chosen time.
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}
}
