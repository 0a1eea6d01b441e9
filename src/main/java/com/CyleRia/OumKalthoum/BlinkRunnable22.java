/*
 * Performs one blink step on the current-time view: it applies the visibility stored in the shared
 * flag, then inverts the flag, so successive runs alternate.
 */
package com.CyleRia.OumKalthoum;

import android.view.View;

final class BlinkRunnable22 implements Runnable {
    BlinkRunnable22(Audio95474 activity) {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        // With no view, the flag is also left as it is.
        if (activity.currentTimeView != null)
            {
            if (activity.blinkVisible)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);

            activity.blinkVisible = !activity.blinkVisible;
            }
    }

    private final Audio95474 activity;
}
