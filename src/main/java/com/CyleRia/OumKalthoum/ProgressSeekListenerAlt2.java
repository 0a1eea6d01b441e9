package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

/**
 * Only user drags seek. Progress set by code passes flag false.
 */
final class ProgressSeekListenerAlt2  implements SeekBar.OnSeekBarChangeListener{
    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag){
        if(flag)
            if(player.audioService != null){
                // The label follows the drag, but the seek happens only for this player's
                // playlist.
                if(player.isPlayingThisPlaylist())
                    player.audioService.seekTo(i);
                player.setCurrentTime(Audio95472.formatTime(i));
            }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar){
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar){
    }

    ProgressSeekListenerAlt2(Audio95472 Audio95472){
        player = Audio95472;
    }

    final Audio95472 player;
}
