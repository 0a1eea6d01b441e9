/*
 * Turns user drags on the progress SeekBar into seeks on the playback service and updates the time
 * label; progress set by code, such as the periodic updater, is ignored through the fromUser
 * check.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

final class ProgressSeekListenerB2 implements SeekBar.OnSeekBarChangeListener {
    final Audio95414 screen;
    
    ProgressSeekListenerB2(Audio95414 screen) {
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
                boolean sameList = screen.isPlayingCurrentPlaylist();
                {
                    AudioService service = screen.audioService;
                    // The seek reaches the service only when it plays this screen's playlist; the
                    // label follows the drag either way, formatted by TimeFormatter.
                    if (sameList) {
                        service.seekTo(progress);
                    }
                    screen.setCurrentTime(TimeFormatter.format(progress));
                }
            }
        }
    }
}
