/*
 * Handles user drags on the owner's seek bar. It seeks the player only while the playlist is
 * playing, and it writes the formatted value to the time label.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

final class ProgressSeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
    final Audio95479 owner;

    ProgressSeekBarListener2(Audio95479 a) { owner = a; }

    @Override
    public final void onProgressChanged(SeekBar bar, int value,
            boolean fromUser) {
        // Changes made by code, and any change while no service is present, are ignored.
        if (fromUser && owner.audioService != null) {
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
