/*
 * Turns user drags of the seek bar into seeks and time-label updates for Audio95423. Changes made
 * by code, with fromUser false, are ignored, as are all changes while no service is set.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

    final class PlayerSeekBarListener
        implements SeekBar.OnSeekBarChangeListener {

        PlayerSeekBarListener(Audio95423 activity) {
            audio = activity;
        }

		@Override
		public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && audio.mAudioService != null) {
                // The service seeks only while it plays this activity's playlist, but the label
                // follows the thumb either way.
                if (audio.isServicePlayingPlaylist())
                    audio.mAudioService.seekTo(progress);
                audio.setCurrentTime(Audio95423.formatTime(progress));
            }
		}

		@Override
		public final void onStartTrackingTouch(SeekBar seekBar) {}

		@Override
		public final void onStopTrackingTouch(SeekBar seekBar) {}

        final Audio95423 audio;
    }
