package com.CyleRia.OumKalthoum;

/**
 * Runs one refresh pass on the scheduler's target and schedules the next.
 */
final class RefreshRunnable implements Runnable {
    final RefreshScheduler holder;

    RefreshRunnable(RefreshScheduler holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        // Refresh runs before the next one is scheduled, so a throwing refresh stops the cycle.
        holder.target.refresh();
        holder.target.scheduleNext();
    }
}
