package com.CyleRia.OumKalthoum;

/**
 * Posted once a track's stream metadata is loaded: swaps the loading dialog for the info dialog.
 */
final class TrackLoadedRunnableB implements Runnable {
    final Audio95495 activity;
    final AudioItem item;
    final StreamMetadata track;

    TrackLoadedRunnableB(Audio95495 activity, AudioItem item, StreamMetadata track) {
        this.activity = activity;
        this.item = item;
        this.track = track;
    }

    public final void run() {
        // Dialog 3 is removed before dialog 2 is shown so both never overlap.
        this.activity.removeDialog(3);
        this.activity.postTrackInfo(this.item, this.track);
        this.activity.trackInfoScrollY = 0;
        // Set before showDialog so the dismiss listeners see a consistent flag.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        this.activity.isNewTrackHtml(this.item.getId());
    }
}
