/*
 * Turns user drags on the seek bar into seeks: when the audio service exists, the time label
 * follows the drag, and the service seeks only if a playlist item is playing.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

final class AltProgressSeekListener
    implements SeekBar.OnSeekBarChangeListener {

    final Audio94056 player;

    AltProgressSeekListener(Audio94056 audio94056) {
        player = audio94056;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // Progress set from code arrives with fromUser false and is ignored.
        if (fromUser && player.audioService != null) {
            if (player.isPlayingPlaylistItem()) {
                player.audioService.seekTo(progress);
            }
            player.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
