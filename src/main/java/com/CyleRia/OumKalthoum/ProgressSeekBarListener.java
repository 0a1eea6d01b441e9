/*
 * Seek bar listener for the owner. Only drags by the user have any effect. Such a drag moves
 * playback when the owner is playing its playlist, and it always updates the time label from the
 * bar value.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

final class ProgressSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio95478 owner;

    ProgressSeekBarListener(Audio95478 a) { owner = a; }

    @Override
    public final void onProgressChanged(SeekBar bar, int value,
            boolean fromUser) {
        if (fromUser && owner.audioService != null) {
            // If the playlist is not playing, the label still follows the drag but the player
            // position stays where it is.
            if (owner.isPlayingPlaylist()) {
                owner.audioService.seekTo(value);
            }
            owner.setCurrentTime(TimeFormatter.format(value));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {}
}
