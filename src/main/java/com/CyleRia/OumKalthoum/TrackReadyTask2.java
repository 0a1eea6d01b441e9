/*
 * Removes dialog 3 and has the activity fill its fields from the item and metadata. It then resets
 * the scroll to 0 and sets showingTrackInfo before showDialog(2), and last calls
 * differsFromLastHtml with the item's URL.
 */
package com.CyleRia.OumKalthoum;

/**
 * Fills and shows the track-info dialog from stream metadata.
 */
final class TrackReadyTask2 implements Runnable {
    final Audio95489 activity;
    final AudioItem item;
    final StreamMetadata source;

    TrackReadyTask2(final Audio95489 activity, final AudioItem item, final StreamMetadata source) {
        this.activity = activity;
        this.item = item;
        this.source = source;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.setTrackInfo(item, source);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.differsFromLastHtml(item.getUrl());
    }
}
