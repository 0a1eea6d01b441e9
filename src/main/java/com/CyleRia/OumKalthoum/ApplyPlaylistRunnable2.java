package com.CyleRia.OumKalthoum;

/**
 * Closes the loading dialog, fills info from stream metadata and shows it.
 */
final class ApplyPlaylistRunnable2 implements Runnable {
    final Audio95482 activity;
    final AudioItem item;
    final StreamMetadata callback;
    ApplyPlaylistRunnable2(Audio95482 activity, AudioItem item, StreamMetadata callback) { this.activity = activity; this.item = item; this.callback = callback; }
    @Override public void run() {
        activity.removeDialog(3);
        activity.setTrackInfo(item, callback);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
