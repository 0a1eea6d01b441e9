/*
 * Each run shows the time view when mBlinkShown is true and hides it when false, then inverts the
 * flag. A null view skips both steps. It does not repost itself.
 */
package com.CyleRia.OumKalthoum;

import android.view.View;

    final class CursorBlinkRunnable2
        implements Runnable {
        @Override
        public final void run() {
            if (audio.mCurrentTimeView != null) {
                if (audio.mBlinkShown)
                    audio.mCurrentTimeView.setVisibility(View.VISIBLE);
                else
                    audio.mCurrentTimeView.setVisibility(View.INVISIBLE);
                audio.mBlinkShown = !audio.mBlinkShown;
            }
        }

        final Audio95422 audio;

        CursorBlinkRunnable2(Audio95422 activity) {
            audio = activity;
        }
    }
