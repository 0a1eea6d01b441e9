package com.CyleRia.OumKalthoum;

/**
 * Posted once a track's stream metadata is loaded: swaps the loading dialog for the info dialog,
 * then fetches further details.
 */
final class TrackLoadedRunnableB implements Runnable {
    final PlayerActivityB activity;
    final AudioItem item;
    final StreamMetadata track;

    TrackLoadedRunnableB(PlayerActivityB activity, AudioItem item, StreamMetadata track) {
        this.activity = activity;
        this.item = item;
        this.track = track;
    }

    public final void run() {
        // Dialog 3 is removed before dialog 2 is shown so both never overlap.
        this.activity.removeDialog(3);
        PlayerActivityB.applyMetadata(this.activity, this.item, this.track);
        PlayerActivityB.updateTrackInfoViews(this.activity);
        // Set before showDialog so the dismiss listeners see a consistent flag.
        this.activity.infoDialogShowing = true;
        this.activity.showDialog(2);
        PlayerActivityB.loadTrackDetails(this.activity, this.item.getId());
    }
}
