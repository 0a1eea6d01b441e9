/*
 * Handles user drags on Audio94052's seek bar. It seeks the player and updates the time label as
 * the thumb moves. Progress set from code has fromUser false and is ignored.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

/**
 * SeekBar listener for progress tracking.
 */
final class ProgressSeekListener8 implements SeekBar.OnSeekBarChangeListener {
    final Audio94052 audio;

    ProgressSeekListener8(Audio94052 service) {
        audio = service;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            boolean hasPlaylist = audio.isPlayingCurrentPlaylist();
            // The service seeks only when isPlayingCurrentPlaylist is true, but the label follows
            // the drag in either case.
            if (hasPlaylist) {
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    /**
     * Touch start and stop need no handling, because seeking happens during the drag.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
    }
}
