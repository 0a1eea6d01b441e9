/*
 * Handles user drags of the seek bar: the progress value becomes the current time text, and
 * reaches seekTo only when isPlayingCurrentPlaylist() holds. Changes made by code, or made while
 * no service is bound, are ignored.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio95481 activity;
    ProgressSeekListener(Audio95481 activity) { this.activity = activity; }
    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingCurrentPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }
    @Override public void onStartTrackingTouch(SeekBar seekBar) {}
    @Override public void onStopTrackingTouch(SeekBar seekBar) {}
}
