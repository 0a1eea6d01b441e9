package com.CyleRia.OumKalthoum;

/**
 * Closes the loading dialog, fills track info from stream metadata and shows it.
 */
final class ApplyPlaylistRunnable implements Runnable {
    final Audio95481 activity;
    final AudioItem item;
    final StreamMetadata callback;
    ApplyPlaylistRunnable(Audio95481 activity, AudioItem item, StreamMetadata callback) { this.activity = activity; this.item = item; this.callback = callback; }
    @Override public void run() {
        activity.removeDialog(3);
        activity.applyStreamInfo(item, callback);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
