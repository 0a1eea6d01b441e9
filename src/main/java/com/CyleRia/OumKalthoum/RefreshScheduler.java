/*
 * Wraps one Target, the object a refresh pass calls: refresh does the work and scheduleNext
 * arranges the following pass.
 */
package com.CyleRia.OumKalthoum;

/**
 * Holds the target that RefreshRunnable refreshes and asks to schedule its next pass.
 */
final class RefreshScheduler {
    /** What a refresh pass runs on. */
    interface Target {
        void refresh();

        void scheduleNext();
    }

    final Target target;

    RefreshScheduler(Target target) {
        this.target = target;
    }
}
