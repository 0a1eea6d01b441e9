/*
 * Shows a live stream's statistics rather than file tags. It swaps progress dialog 3 for info
 * dialog 2, filling the fields through the activity's own setTrackInfo.
 */
package com.CyleRia.OumKalthoum;

/**
 * Shows Audio94054's track info dialog for an item and its stream metadata, in place of dialog 3.
 */
final class TrackInfoRunnable10 implements Runnable {
    final Audio94054 activity;
    final AudioItem item;
    final StreamMetadata info;

    TrackInfoRunnable10(Audio94054 activity, AudioItem item, StreamMetadata info) {
        this.activity = activity;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // Receives the item and its metadata; the scroll offset is reset only afterwards, so the
        // dialog opens at the top.
        activity.setTrackInfo(item, info);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
