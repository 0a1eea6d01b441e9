package com.CyleRia.OumKalthoum;

import android.view.View;

    /**
     * Blinks the time label by flipping awaitingTrackInfo each run.
     */
    final class CursorBlinkRunnable22
        implements Runnable {
        @Override
        public final void run() {
            // When the view is missing the flag is not flipped, so the blink phase is kept.
            if (audio.currentTimeView != null) {
                if (audio.awaitingTrackInfo)
                    audio.currentTimeView.setVisibility(View.VISIBLE);
                else
                    audio.currentTimeView.setVisibility(View.INVISIBLE);
                audio.awaitingTrackInfo = !audio.awaitingTrackInfo;
            }
        }

        final Audio95423 audio;

        CursorBlinkRunnable22(Audio95423 activity) {
            audio = activity;
        }
    }
