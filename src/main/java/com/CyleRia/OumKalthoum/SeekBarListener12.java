/*
 * Applies user seek-bar moves in Audio95422. Only changes made by the user while a service is
 * present are handled.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

    final class SeekBarListener12
        implements SeekBar.OnSeekBarChangeListener {

        SeekBarListener12(Audio95422 activity) {
            audio = activity;
        }

		@Override
		public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && audio.mAudioService != null) {
                // Seeking reaches the service only when isPlayingPlaylist holds. The time label is
                // updated from progress in both cases.
                if (audio.isPlayingPlaylist())
                    audio.mAudioService.seekTo(progress);
                audio.setCurrentTime(Audio95422.formatTime(progress));
            }
		}

		@Override
		public final void onStartTrackingTouch(SeekBar seekBar) {}

		@Override
		public final void onStopTrackingTouch(SeekBar seekBar) {}

        final Audio95422 audio;
    }
