/*
 * Blinks the current-time view: each run shows or hides it according to busy and then inverts
 * busy, so successive runs alternate VISIBLE and INVISIBLE; nothing happens while the view is
 * null.
 */
package com.CyleRia.OumKalthoum;

import android.view.View;

final class CursorBlinkTaskLegacy implements Runnable {
    final Audio95489 activity;

    CursorBlinkTaskLegacy(final Audio95489 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.timeCurrentView != null) {
            if (activity.busy) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            activity.busy = !activity.busy;
        }
    }
}
