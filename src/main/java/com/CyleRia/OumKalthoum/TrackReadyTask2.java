package com.CyleRia.OumKalthoum;

/**
 * Fills and shows the track-info dialog from stream metadata, then sets the title from the item
 * URL.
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
        // Dialog 3 is closed before dialog 2 opens, and the flag is set before it shows.
        activity.removeDialog(3);
        Audio95489.fillTrackInfo(activity, item, source);
        Audio95489.refreshTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio95489.setTrackTitle(activity, item.getUrl());
    }
}
