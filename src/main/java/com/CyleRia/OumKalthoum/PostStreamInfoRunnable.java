/*
 * Runs as a posted step once stream metadata arrives. It swaps Audio95480's progress dialog for
 * the track-info dialog and resets the scroll offset, so the new info opens at its top.
 */
package com.CyleRia.OumKalthoum;

/**
 * Fills Audio95480's track info from a stream item and its metadata and opens dialog 2 after
 * removing the progress dialog 3.
 */
final class PostStreamInfoRunnable implements Runnable {
    final Audio95480 activity;
    final AudioItem item;
    final StreamMetadata metadata;

    PostStreamInfoRunnable(Audio95480 activity, AudioItem item, StreamMetadata metadata) {
        this.activity = activity;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public final void run() {
        // The progress dialog is removed before dialog 2 opens, so the two are never shown
        // together.
        activity.removeDialog(3);
        activity.applyStreamInfo(item, metadata);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
