/*
 * Links Audio94054's seek bar to playback. A user drag seeks the bound service when this
 * activity's playlist is playing and always updates the current-time label; progress set in code
 * is ignored.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

/**
 * Seeks only on user drags, so programmatic progress updates do not loop into seeks.
 */
final class SeekBarListener13 implements SeekBar.OnSeekBarChangeListener {
    final Audio94054 activity;

    SeekBarListener13(Audio94054 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is false for setProgress calls such as the once-a-second updater's, and a
        // missing service means nothing happens.
        if (fromUser && activity.audioService != null) {
            // The time label changes even when another playlist is playing, but seeking only
            // applies to this playlist.
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setTimeCurrent(TimeFormatter.format(progress));
        }
    }

    /**
     * Touch start and stop need no handling, because each drag step already seeks.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
