package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

final class ProgressSeekListener9 implements SeekBar.OnSeekBarChangeListener {
    final Audio94055 player;

    ProgressSeekListener9(Audio94055 audio) {
        player = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
        // Only user drags act; programmatic progress updates would otherwise seek in a loop.
        if (flag && player.audioService != null) {
            // Seeks only when this playlist is the one playing, but the time label follows the
            // drag either way.
            if (player.isPlayingPlaylist()) {
                player.audioService.seekTo(i);
            }
            player.setCurrentTimeText(Audio94055.formatTime(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
