/*
 * Seek bar listener: a user drag seeks the audio service and writes the dragged position into the
 * current-time label. With no audio service, the drag changes nothing.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

/**
 * Only user drags seek. Progress set by code passes fromUser false.
 */
final class ProgressSeekListenerAlt2  implements SeekBar.OnSeekBarChangeListener{
    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser){
        if(fromUser)
            if(player.audioService != null){
                // The seek happens only while this playlist is the one playing, but the label
                // below updates either way, so the drag shows its target time.
                if(player.isPlayingThisPlaylist())
                    player.audioService.seekTo(progress);
                player.setCurrentTime(Audio95472.formatTime(progress));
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
