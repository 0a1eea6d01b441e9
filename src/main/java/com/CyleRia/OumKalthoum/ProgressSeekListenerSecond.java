/*
 * Handles user drags on Audio94053's seek bar. It seeks the player and updates the time label as
 * the thumb moves. Calls from code, which pass fromUser false, are ignored.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

/**
 * SeekBar listener for progress tracking.
 */
final class ProgressSeekListenerSecond implements SeekBar.OnSeekBarChangeListener {
    final Audio94053 audio;

    ProgressSeekListenerSecond(Audio94053 plugin) {
        audio = plugin;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            boolean isStreaming = audio.isPlaylistPlaying();
            // The player seeks only when isPlaylistPlaying is true; the time label shows the
            // dragged position either way.
            if (isStreaming) {
                audio.audioService.seekTo(progress);
            }
            audio.setTimeCurrent(Audio94053.formatTime(progress));
        }
    }

    /**
     * Touch start and stop are no-ops, since each progress change already seeks.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
    }
}
