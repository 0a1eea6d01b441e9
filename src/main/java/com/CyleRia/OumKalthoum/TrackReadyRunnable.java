/*
 * Runnable for Audio94060 that removes dialog 3, writes the item and metadata into the activity
 * through setTrackInfo, zeroes the saved scroll, sets mShowingTrackInfo and shows dialog 2.
 */
package com.CyleRia.OumKalthoum;

final class TrackReadyRunnable implements Runnable {
    final Audio94060 activity;
    final AudioItem item;
    final StreamMetadata callback;

    TrackReadyRunnable(Audio94060 activity, AudioItem item, StreamMetadata callback) {
        this.activity = activity;
        this.item = item;
        this.callback = callback;
    }

    // Replaces the loading dialog with the track info dialog.
    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio94060.setTrackInfo(activity, item, callback);
        activity.trackInfoScrollY = 0;
        activity.mShowingTrackInfo = true;
        activity.showDialog(2);
    }
}
