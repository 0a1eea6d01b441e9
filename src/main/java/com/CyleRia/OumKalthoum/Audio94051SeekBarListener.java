/*
 * Handles changes on Audio94051's seek bar. The fromUser check ignores the progress updater's own
 * setProgress calls. Seeking happens only while this activity's playlist is the one playing, and
 * the time label follows the thumb either way.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

/**
 * Seeks Audio94051's player while the user drags the seek bar.
 */
final class Audio94051SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio94051 audio;

    Audio94051SeekBarListener(Audio94051 instance) {
        audio = instance;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTime(Audio94051.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
    }
}
