package com.CyleRia.OumKalthoum;

/**
 * Closes the loading dialog, fills track info from stream metadata, shows it, then loads the cover
 * image.
 */
final class ApplyPlaylistRunnable implements Runnable {
    final Audio95481 activity;
    final AudioItem item;
    final StreamMetadata callback;
    ApplyPlaylistRunnable(Audio95481 activity, AudioItem item, StreamMetadata callback) { this.activity = activity; this.item = item; this.callback = callback; }
    @Override public void run() {
        activity.removeDialog(3);
        Audio95481.postTrackInfo(activity, item, callback);
        Audio95481.showTrackInfoFields(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio95481.loadTrackImage(activity, item.getId());
    }
}
