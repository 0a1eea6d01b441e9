package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

/**
 * Seeks only for user drags. Programmatic setProgress calls from the progress updater pass fromUser
 * false and are ignored.
 */
final class ProgressSeekListener11 implements SeekBar.OnSeekBarChangeListener{
    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser){
        if(fromUser)
            if(player.audioService != null){
                // The time label follows the drag even when another playlist plays, but the actual
                // seek happens only for this playlist.
                if(player.isPlayingPlaylist())
                    player.audioService.seekTo(progress);
                player.setTimeCurrent(Audio95428.formatTime(progress));
            }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar){
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar){
    }

    ProgressSeekListener11(Audio95428 audio95428){
        player = audio95428;
    }

    final Audio95428 player;
}
