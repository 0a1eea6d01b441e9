/*
 * Each run shows or hides the current time view according to m_restartPending, then flips the
 * flag, so successive runs alternate.
 */
package com.CyleRia.OumKalthoum;

final class BlinkRunnable5 implements Runnable {
    final Audio95494 activity;

    BlinkRunnable5(Audio95494 activity) {
        this.activity = activity;
    }

    public final void run() {
        if (this.activity.m_currentTimeView == null) return;
        if (this.activity.m_restartPending) {
            // 0 is View.VISIBLE; 4 is View.INVISIBLE, which keeps the layout space.
            this.activity.m_currentTimeView.setVisibility(0);
        } else {
            this.activity.m_currentTimeView.setVisibility(4);
        }
        Audio95494 player = this.activity;
        player.m_restartPending = (player.m_restartPending ^ true);
    }
}
