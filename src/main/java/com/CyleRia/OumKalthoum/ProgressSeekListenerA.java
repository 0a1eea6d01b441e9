/*
 * Turns user drags on the progress SeekBar into seeks on the playback service and updates the time
 * label; progress set by code, such as the periodic updater, is ignored through the fromUser
 * check.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

final class ProgressSeekListenerA implements SeekBar.OnSeekBarChangeListener {

    final Audio95413 screen;
    
    ProgressSeekListenerA(Audio95413 screen) {
        this.screen = screen;
    }
    
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}
    
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}
    
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            if (screen.audioService != null) {
                boolean isSamePlaylist = screen.isServiceOnThisPlaylist();
                // The seek reaches the service only when it plays this screen's playlist, but the
                // label follows the drag either way.
                if (isSamePlaylist) {
                    screen.audioService.seekTo(progress);
                }
                screen.setCurrentTime(Audio95413.formatTime(progress));
            }
        }
    }
}
