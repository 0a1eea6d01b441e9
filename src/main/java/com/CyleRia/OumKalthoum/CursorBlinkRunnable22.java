/*
 * Each run makes the time label visible when mUserSeeking is true and invisible when false, then
 * inverts it, giving one toggle per call. A null label skips both steps, and nothing is
 * rescheduled here.
 */
package com.CyleRia.OumKalthoum;

import android.view.View;

    /**
     * Blinks the time label by flipping mUserSeeking each run.
     */
    final class CursorBlinkRunnable22
        implements Runnable {
        @Override
        public final void run() {
            if (audio.mCurrentTime != null) {
                if (audio.mUserSeeking)
                    audio.mCurrentTime.setVisibility(View.VISIBLE);
                else
                    audio.mCurrentTime.setVisibility(View.INVISIBLE);
                audio.mUserSeeking = !audio.mUserSeeking;
            }
        }

        final Audio95423 audio;

        CursorBlinkRunnable22(Audio95423 activity) {
            audio = activity;
        }
    }
