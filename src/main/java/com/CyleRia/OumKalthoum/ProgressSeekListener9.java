/*
 * Forwards user drags on the seek bar: the time text always follows the drag, but the service
 * seeks only while the player is playing its playlist. Changes made by code, such as the progress
 * updater's, are ignored.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

final class ProgressSeekListener9 implements SeekBar.OnSeekBarChangeListener {
    final Audio94055 player;

    ProgressSeekListener9(Audio94055 audio) {
        player = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        if (fromUser && player.audioService != null) {
            if (player.isPlayingPlaylist()) {
                player.audioService.seekTo(progress);
            }
            player.setCurrentTimeText(Audio94055.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
